/*
 * Stores and reads vehicle GPS, alarm, warning, mileage, log and file records in HBase through one
 * shared connection. The write methods build a row key from the vehicle ID and a 14-digit
 * yyyyMMddHHmmss time and put one cell under family i, qualifier c. The scan methods read a key
 * range back and split each cell value on '|' into a GPSInfo, AlarmInfo or WarningInfo. The static
 * initializer opens the connection and two long-lived handles, DataTable and MileageReadTable,
 * that every instance shares together with a put counter. setProperties later swaps in a new
 * connection, but only methods that call connection.getTable pick it up; the two static handles
 * stay on the connection opened at class load.
 */
package cn.com.allevel.vms.common.datastore;

import cn.com.allevel.vms.api.bean.DataValue;
import cn.com.allevel.vms.api.distributeddata.AlarmInfo;
import cn.com.allevel.vms.api.distributeddata.GPSInfo;
import cn.com.allevel.vms.api.distributeddata.WarningInfo;
import cn.com.allevel.vms.api.util.StringUtil;
import cn.com.allevel.vms.common.hbasefilter.ValueLatFilters;
import cn.com.allevel.vms.common.hbasefilter.ValueLonFilters;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.BinaryComparator;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.QualifierFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class HBaseCRUD {
    static Log log = LogFactory.getLog(HBaseCRUD.class);
    /**
     * Starts with the defaults HBaseConfiguration.create reads from the classpath and is replaced
     * by setProperties. Changing it after a connection exists has no effect on that connection.
     */
    private static Configuration conf;
    /**
     * Static, so every instance shares it. The static block assigns it and setProperties may
     * replace it. Handles opened from it per call see whichever connection is current at that
     * moment.
     */
    private static HConnection connection;
    /**
     * Stays null until setProperties runs, so getProperties returns null before that.
     */
    private static Properties props;
    /**
     * SimpleDateFormat is not thread-safe, so putData, putGPSData and putTestData each use their
     * thread's own instance.
     */
    static ThreadLocal<DateFormat> format = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMddHHmmss"));
    /**
     * Opened once on the class-load connection with auto-flush off. Puts from putData and
     * putTestData wait in the client write buffer until flushCommits is called or the buffer
     * fills, so a point is not readable until one of those happens.
     */
    static HTableInterface DataTable;
    /**
     * Auto-flush is on, so each putMileage is sent before the put call returns and a following
     * getMileage can read it.
     */
    static HTableInterface MileageReadTable;
    /**
     * One running total shared by putData, putGPSData and putTestData across all instances. Each
     * method's flush threshold applies to this combined count, not to its own calls.
     */
    static int counter;

    static {
        // Runs once when the class loads, before any instance can use connection or the two table
        // handles.
        conf = HBaseConfiguration.create();
        // Both tables come from this one connection and are never closed by this class.
        try {
            connection = HConnectionManager.createConnection(conf);
            DataTable = connection.getTable("D_GPSINFO");
            DataTable.setAutoFlushTo(false);
            MileageReadTable = connection.getTable("D_MILEAGE");
            MileageReadTable.setAutoFlushTo(true);
        } catch (IOException e) {
            // On failure the error is only logged, so connection, DataTable and MileageReadTable
            // stay null until something assigns them. setProperties is the only other place that
            // assigns connection.
            log.error("HBase connection failed", e);
        }
        counter = 0;
    }

    /**
     * Takes no action; the dependences map is ignored.
     */
    public void init(Map<String, ?> dependences) {
    }

    public HConnection getConnection() {
        return connection;
    }

    /**
     * Ignores tableName and always writes to DataTable. The row key is the vehicle ID followed by
     * gTime in yyyyMMddHHmmss form; vehicle 1001 gives "1001" plus 14 digits. The same vehicle and
     * second map to the same row, so a repeat adds a new version instead of a new row. Always
     * returns 0.
     */
    public int putData(String tableName, GPSInfo gpsinfo) throws Exception {
        StringBuilder sb = new StringBuilder(String.valueOf(gpsinfo.getVehicleID()));
        sb.append(format.get().format(gpsinfo.getgTime()));
        String rowKey = sb.toString();
        Put putDataValue = new Put(Bytes.toBytes(rowKey));
        // The cell value is the whole record as one string from GPSInfo.toHBaseString. The scan
        // methods read it back by splitting on '|'.
        String value = gpsinfo.toHBaseString();
        String family = "i";
        String qualifier = "c";
        Date date = new Date();
        // The cell timestamp is the wall-clock write time, not gTime. Ordering by GPS time
        // therefore comes only from the row key.
        putDataValue.add(Bytes.toBytes(family), Bytes.toBytes(qualifier), date.getTime(), Bytes.toBytes(value));
        DataTable.put(putDataValue);
        counter++;
        // Flush policy on the shared counter. Below 12000000, only every 10000th put flushes, at
        // counts 10000, 20000 and so on. From 12000000 on, any count modulo 1 is 0, so every put
        // flushes and logs.
        if (counter >= 12000000) {
            if (counter % 1 == 0) {
                DataTable.flushCommits();
                log.info("数量:" + counter + "当前车辆:" + gpsinfo.getVehicleID() + "time" + new Date());
            }
        } else if (counter % 10000 == 0) {
            DataTable.flushCommits();
            log.info("数量:" + counter + "当前车辆:" + gpsinfo.getVehicleID() + "time" + new Date());
        }
        return 0;
    }

    /**
     * Opens a handle on the named table for each call and closes it after the flush.
     */
    public int putGPSData(String tableName, GPSInfo gpsinfo) throws Exception {
        // Uses the current connection, so it writes to tableName on whatever connection
        // setProperties last installed.
        HTableInterface table = connection.getTable(tableName);
        StringBuilder sb = new StringBuilder(String.valueOf(gpsinfo.getVehicleID()));
        sb.append(format.get().format(gpsinfo.getgTime()));
        String rowKey = sb.toString();
        Put putDataValue = new Put(Bytes.toBytes(rowKey));
        String value = gpsinfo.toHBaseString();
        String family = "i";
        String qualifier = "c";
        Date date = new Date();
        putDataValue.add(Bytes.toBytes(family), Bytes.toBytes(qualifier), date.getTime(), Bytes.toBytes(value));
        table.put(putDataValue);
        counter++;
        try {
            // Flushes and logs on every 10000th value of the shared counter. The finally block
            // flushes again regardless.
            if (counter % 10000 == 0) {
                table.flushCommits();
                log.info("数量:" + counter + "当前车辆:" + gpsinfo.getVehicleID());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every call, so each put reaches the server before this method returns. The
            // handle is closed afterwards, and the next call opens a new one.
            table.flushCommits();
            log.info("最后一次，数量:" + counter + "当前车辆:" + gpsinfo.getVehicleID());
            table.close();
        }
        log.debug("最后总数:" + counter);
        return 0;
    }

    /**
     * Same row key and i:c cell as putData, but the value is gpsinfo.getAddress() rather than
     * toHBaseString. It goes through the buffered DataTable whatever tableName says.
     */
    public int putTestData(String tableName, GPSInfo gpsinfo) throws Exception {
        StringBuilder sb = new StringBuilder(String.valueOf(gpsinfo.getVehicleID()));
        sb.append(format.get().format(gpsinfo.getgTime()));
        String rowKey = sb.toString();
        Put putDataValue = new Put(Bytes.toBytes(rowKey));
        String value = gpsinfo.getAddress();
        String family = "i";
        String qualifier = "c";
        Date date = new Date();
        putDataValue.add(Bytes.toBytes(family), Bytes.toBytes(qualifier), date.getTime(), Bytes.toBytes(value));
        DataTable.put(putDataValue);
        counter++;
        try {
            // Flushes when the shared counter is a multiple of 3. Interleaved calls from putData
            // or putGPSData shift which calls hit that point. A flush failure is printed and the
            // method still returns 0.
            if (counter % 3 == 0) {
                DataTable.flushCommits();
                log.info("数量:" + counter + "当前车辆:" + gpsinfo.getVehicleID());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sends all rows in one batched put and returns 0; an IOException is printed and -1 returned.
     * The table handle is closed on every path.
     */
    public int putListData(String tableName, List<DataValue> rows) {
        HTableInterface table = null;
        try {
            table = connection.getTable(tableName);
            List<Put> putList = new ArrayList<>();
            // Each DataValue brings its own row key, family, qualifier and timestamp. Unlike the
            // other writers, this method does not force i:c or the current time.
            for (DataValue dataValue : rows) {
                Put putDataValue = new Put(Bytes.toBytes(dataValue.getRowKey()));
                String value = dataValue.getDataValue();
                String family = dataValue.getFamilyKey();
                String qualifier = dataValue.getQualifierKey();
                putDataValue.add(Bytes.toBytes(family), Bytes.toBytes(qualifier), dataValue.getTimestaValue(), Bytes.toBytes(value));
                putList.add(putDataValue);
            }
            // The whole list goes in one put call. An empty list still opens and closes a handle
            // and returns 0.
            table.put(putList);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (table != null) {
                    table.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteRow(String tableName, String rowKey) throws IOException {
        // Removes the whole row, every family and column, named by rowKey. The key bytes come from
        // String.getBytes, the platform charset, while the put methods use Bytes.toBytes, which is
        // UTF-8. The two give the same bytes for ASCII keys.
        HTableInterface table = connection.getTable(tableName);
        try {
            List<Delete> dataList = new ArrayList<>();
            Delete delData = new Delete(rowKey.getBytes());
            dataList.add(delData);
            // A failed delete is printed and not rethrown. The caller sees IOException only from
            // getTable or close.
            table.delete(dataList);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            table.close();
        }
    }

    /**
     * Returns one DataValue per cell of the row, with the cell's family, qualifier, timestamp and
     * value decoded as strings. A Get without extra settings returns only the newest version of
     * each column.
     */
    public List<DataValue> selectRow(String tableName, String rowKey) throws IOException {
        List<DataValue> dataList = new ArrayList<>();
        HTableInterface dataTable = connection.getTable(tableName);
        try {
            try {
                Result r = dataTable.get(new Get(rowKey.getBytes()));
                Cell[] rawCells = r.rawCells();
                int length = rawCells.length;
                for (int i = 0; i < length; i++) {
                    Cell cell = rawCells[i];
                    DataValue dataValue = new DataValue();
                    dataValue.setRowKey(rowKey);
                    dataValue.setFamilyKey(new String(CellUtil.cloneFamily(cell)));
                    dataValue.setQualifierKey(new String(CellUtil.cloneQualifier(cell)));
                    dataValue.setTimestaValue(cell.getTimestamp());
                    dataValue.setDataValue(new String(CellUtil.cloneValue(cell)));
                    dataList.add(dataValue);
                }
                // The handle is closed once on the normal path and once on the IOException path.
                // In both cases the list built so far is returned.
                try {
                    dataTable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                try {
                    dataTable.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            return dataList;
        } catch (Throwable th) {
            try {
                dataTable.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
            throw th;
        }
    }

    /**
     * Reads through the static MileageReadTable, so it never opens or closes a handle. The loop
     * keeps the value of the last cell in the row; putMileage writes only i:c, so that is normally
     * the single stored mileage.
     */
    public String getMileage(String rowKey) throws IOException {
        String result = null;
        try {
            Result r = MileageReadTable.get(new Get(rowKey.getBytes()));
            Cell[] rawCells = r.rawCells();
            int length = rawCells.length;
            for (int i = 0; i < length; i++) {
                result = new String(CellUtil.cloneValue(rawCells[i]));
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            // Null when the row has no cells or the read fails.
            return result;
        }
    }

    /**
     * Writes the mileage string as an i:c cell stamped with the current time. Auto-flush sends it
     * at once. A failure is printed and dropped, so the caller cannot tell whether it was stored.
     */
    public void putMileage(String rowkey, String mileage) {
        Put putDataValue = new Put(Bytes.toBytes(rowkey));
        String family = "i";
        String qualifier = "c";
        Date date = new Date();
        putDataValue.add(Bytes.toBytes(family), Bytes.toBytes(qualifier), date.getTime(), Bytes.toBytes(mileage));
        try {
            MileageReadTable.put(putDataValue);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Range scan over D_GPSINFO from vehicleID+startTime to vehicleID+endTime, both times in 14
     * digits. The start key is inclusive and the stop key exclusive, so a point stamped exactly at
     * endTime is left out. Results come in key order, which within one vehicle is time order.
     */
    public List<GPSInfo> scanHistroyDate(String vehicleID, Date startTime, Date endTime) throws IOException, ParseException {
        List<GPSInfo> gpsList = new ArrayList<>();
        DateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
        HTableInterface GPSTable = connection.getTable("D_GPSINFO");
        StringBuilder sb = new StringBuilder(String.valueOf(vehicleID));
        sb.append(format2.format(startTime));
        String startRow = sb.toString();
        StringBuilder sb2 = new StringBuilder(String.valueOf(vehicleID));
        sb2.append(format2.format(endTime));
        String stopRow = sb2.toString();
        Scan s = new Scan();
        // Up to 20160 rows are fetched per round trip to the server.
        s.setCaching(20160);
        s.setStartRow(startRow.getBytes());
        s.setStopRow(stopRow.getBytes());
        ResultScanner results = null;
        try {
            results = GPSTable.getScanner(s);
            Iterator<Result> it = results.iterator();
            while (it.hasNext()) {
                Cell[] rawCells = it.next().rawCells();
                int length = rawCells.length;
                for (int i = 0; i < length; i++) {
                    String infoStr = new String(CellUtil.cloneValue(rawCells[i]));
                    // The value must have at least 23 '|'-separated fields in the order below.
                    // Fewer fields throw ArrayIndexOutOfBoundsException, and a bad number or time
                    // throws NumberFormatException or ParseException to the caller. The finally
                    // block still closes the scanner and table.
                    String[] infoSpl = infoStr.split("\\|");
                    GPSInfo gpsInfo = new GPSInfo();
                    gpsInfo.setVehicleID(new String(infoSpl[0]));
                    // Field 1 is parsed with the same 14-digit pattern used to build the row key.
                    gpsInfo.setgTime(format2.parse(infoSpl[1]));
                    gpsInfo.setElon(Double.parseDouble(infoSpl[2]));
                    gpsInfo.setElat(Double.parseDouble(infoSpl[3]));
                    gpsInfo.setAlt(Double.parseDouble(infoSpl[4]));
                    gpsInfo.setSpeed(Float.parseFloat(infoSpl[5]));
                    gpsInfo.setMileage(Double.parseDouble(infoSpl[6]));
                    gpsInfo.setElevation(Integer.parseInt(infoSpl[7]));
                    gpsInfo.setDirection(Integer.parseInt(infoSpl[8]));
                    gpsInfo.setUploadType(Integer.parseInt(infoSpl[9]));
                    gpsInfo.setAlarmTag(Long.valueOf(infoSpl[10]));
                    gpsInfo.setVelstaType(infoSpl[11]);
                    gpsInfo.setLon(Double.parseDouble(infoSpl[12]));
                    gpsInfo.setLat(Double.parseDouble(infoSpl[13]));
                    gpsInfo.setLocalInfo(infoSpl[14]);
                    gpsInfo.setDistance(Double.parseDouble(infoSpl[15]));
                    gpsInfo.setFuel(Double.parseDouble(infoSpl[16]));
                    gpsInfo.setDriveSpeed(Float.parseFloat(infoSpl[17]));
                    gpsInfo.setOverspeedValue(Integer.parseInt(infoSpl[18]));
                    gpsInfo.setAreawarnValue(Integer.parseInt(infoSpl[19]));
                    gpsInfo.setDrivetimewarnValue(Integer.parseInt(infoSpl[20]));
                    gpsInfo.setgCode(infoSpl[21]);
                    gpsInfo.setTerminalType(infoSpl[22]);
                    gpsList.add(gpsInfo);
                }
            }
            return gpsList;
        } catch (IOException e) {
            // A scan failure is printed, and whatever was parsed before it is returned.
            e.printStackTrace();
            return gpsList;
        } finally {
            // The scanner and the table handle are closed on every path.
            if (results != null) {
                results.close();
            }
            GPSTable.close();
        }
    }

    /**
     * Scans the same key range as scanHistroyDate but reversed, so startRow is the endTime key and
     * stopRow the startTime key. In a reversed scan the start is inclusive and the stop exclusive,
     * so here the endTime key is included and the startTime key left out. That is the opposite of
     * scanHistroyDate.
     */
    public GPSInfo getLastPoint(String vehicleID, Date startTime, Date endTime) throws IOException, ParseException {
        DateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
        HTableInterface GPSTable = connection.getTable("D_GPSINFO");
        StringBuilder sb = new StringBuilder(String.valueOf(vehicleID));
        sb.append(format2.format(startTime));
        String startRow = sb.toString();
        StringBuilder sb2 = new StringBuilder(String.valueOf(vehicleID));
        sb2.append(format2.format(endTime));
        String stopRow = sb2.toString();
        Scan s = new Scan();
        // One row per round trip, because the method usually stops at the first qualifying point
        // and fetching more would be wasted.
        s.setCaching(1);
        s.setStartRow(stopRow.getBytes());
        s.setStopRow(startRow.getBytes());
        s.setReversed(true);
        try {
            ResultScanner results = GPSTable.getScanner(s);
            Iterator<Result> it = results.iterator();
            while (it.hasNext()) {
                Cell[] rawCells = it.next().rawCells();
                int length = rawCells.length;
                for (int i = 0; i < length; i++) {
                    String infoStr = new String(CellUtil.cloneValue(rawCells[i]));
                    String[] infoSpl = infoStr.split("\\|");
                    GPSInfo gpsInfo = new GPSInfo();
                    gpsInfo.setVehicleID(new String(infoSpl[0]));
                    gpsInfo.setgTime(format2.parse(infoSpl[1]));
                    gpsInfo.setElon(Double.parseDouble(infoSpl[2]));
                    gpsInfo.setElat(Double.parseDouble(infoSpl[3]));
                    gpsInfo.setAlt(Double.parseDouble(infoSpl[4]));
                    gpsInfo.setSpeed(Float.parseFloat(infoSpl[5]));
                    gpsInfo.setMileage(Double.parseDouble(infoSpl[6]));
                    gpsInfo.setElevation(Integer.parseInt(infoSpl[7]));
                    gpsInfo.setDirection(Integer.parseInt(infoSpl[8]));
                    gpsInfo.setUploadType(Integer.parseInt(infoSpl[9]));
                    gpsInfo.setAlarmTag(Long.valueOf(infoSpl[10]));
                    gpsInfo.setVelstaType(infoSpl[11]);
                    gpsInfo.setLon(Double.parseDouble(infoSpl[12]));
                    gpsInfo.setLat(Double.parseDouble(infoSpl[13]));
                    gpsInfo.setLocalInfo(infoSpl[14]);
                    gpsInfo.setDistance(Double.parseDouble(infoSpl[15]));
                    gpsInfo.setFuel(Double.parseDouble(infoSpl[16]));
                    gpsInfo.setDriveSpeed(Float.parseFloat(infoSpl[17]));
                    gpsInfo.setOverspeedValue(Integer.parseInt(infoSpl[18]));
                    gpsInfo.setAreawarnValue(Integer.parseInt(infoSpl[19]));
                    gpsInfo.setDrivetimewarnValue(Integer.parseInt(infoSpl[20]));
                    gpsInfo.setgCode(infoSpl[21]);
                    gpsInfo.setTerminalType(infoSpl[22]);
                    // Because the scan runs newest first, the first record with area-warn value 0
                    // is the latest such point in the window. The scanner is closed before
                    // returning it.
                    if (gpsInfo.getAreawarnValue() == 0) {
                        log.debug(gpsInfo.getgTime());
                        results.close();
                        return gpsInfo;
                    }
                }
            }
            results.close();
            // Null when no record in the window has area-warn value 0, or when the scan fails.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            GPSTable.close();
        }
    }

    /**
     * Picks the latest point whose area-warn value is anything except 1, 2 or 3, so 0 or 4 both
     * qualify, unlike getLastPoint which needs exactly 0. It reads the whole window oldest first,
     * and each qualifying point overwrites the single map entry. It returns null for an empty
     * window, when nothing qualifies, or after a printed scan or parse failure.
     */
    public GPSInfo getLastPointByID(String vid, Date startTime, Date endTime) {
        Map<String, GPSInfo> map = new HashMap<>();
        try {
            List<GPSInfo> list = scanHistroyDate(vid, startTime, endTime);
            if (list.size() == 0) {
                return null;
            }
            for (GPSInfo gpsInfo : list) {
                if (gpsInfo.getAreawarnValue() != 1 && gpsInfo.getAreawarnValue() != 2 && gpsInfo.getAreawarnValue() != 3) {
                    map.put(vid, gpsInfo);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        return map.get(vid);
    }

    /**
     * Mileage travelled in the window: the last mileage minus the first, over records whose
     * area-warn value is 0. For example, first 1200.5 and last 1350.0 give 149.5. Returns -1 when
     * there are no records, none qualify or the scan fails.
     */
    public double getDayMileageByVid(String vid, Date startTime, Date endTime) {
        Map<String, Double> map = new HashMap<>();
        try {
            List<GPSInfo> list = scanHistroyDate(vid, startTime, endTime);
            if (list.size() == 0) {
                return -1.0d;
            }
            for (GPSInfo gpsInfo : list) {
                // Key "1" is written only once, by the first qualifying record, and holds the
                // starting mileage. The vid key is overwritten by every qualifying record, so it
                // ends with the last one.
                if (gpsInfo.getAreawarnValue() == 0 && !map.containsKey("1")) {
                    map.put("1", Double.valueOf(gpsInfo.getMileage()));
                }
                if (gpsInfo.getAreawarnValue() == 0) {
                    map.put(vid, Double.valueOf(gpsInfo.getMileage()));
                }
            }
            // If no record had area-warn value 0, neither key was set, so -1 is returned before
            // the subtraction below.
            if (map.get("1") == null) {
                return -1.0d;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1.0d;
        } catch (ParseException e2) {
            e2.printStackTrace();
            return -1.0d;
        }
        double first_mileage = map.get("1").doubleValue();
        double last_mileage = map.get(vid).doubleValue();
        return last_mileage - first_mileage;
    }

    /**
     * D_ALARMDETAIL keys carry three digits after the 14-digit time. Padding the start with "000"
     * and the stop with "999" covers every suffix from startTime's second through endTime's
     * second. Because the stop key is exclusive, only endTime with suffix 999 itself is left out.
     */
    public List<AlarmInfo> scanAlarmHistroyDate(String vehicleID, Date startTime, Date endTime) throws IOException, ParseException {
        List<AlarmInfo> alarmList = new ArrayList<>();
        DateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
        HTableInterface AlarmTable = connection.getTable("D_ALARMDETAIL");
        StringBuilder sb = new StringBuilder(String.valueOf(vehicleID));
        sb.append(format2.format(startTime));
        sb.append("000");
        String startRow = sb.toString();
        StringBuilder sb2 = new StringBuilder(String.valueOf(vehicleID));
        sb2.append(format2.format(endTime));
        sb2.append("999");
        String stopRow = sb2.toString();
        Scan s = new Scan();
        s.setCaching(20160);
        s.setStartRow(startRow.getBytes());
        s.setStopRow(stopRow.getBytes());
        try {
            ResultScanner results = AlarmTable.getScanner(s);
            Iterator<Result> it = results.iterator();
            while (it.hasNext()) {
                Cell[] rawCells = it.next().rawCells();
                int length = rawCells.length;
                for (int i = 0; i < length; i++) {
                    String infoStr = new String(CellUtil.cloneValue(rawCells[i]));
                    String[] infoSpl = infoStr.split("\\|");
                    AlarmInfo alarmInfo = new AlarmInfo();
                    alarmInfo.setVehicleID(new String(infoSpl[0]));
                    alarmInfo.setgTime(format2.parse(infoSpl[1]));
                    alarmInfo.setElon(Double.parseDouble(infoSpl[2]));
                    alarmInfo.setElat(Double.parseDouble(infoSpl[3]));
                    alarmInfo.setAlt(Double.parseDouble(infoSpl[4]));
                    alarmInfo.setSpeed(Float.parseFloat(infoSpl[5]));
                    alarmInfo.setMileage(Double.parseDouble(infoSpl[6]));
                    alarmInfo.setElevation(Integer.parseInt(infoSpl[7]));
                    alarmInfo.setDirection(Integer.parseInt(infoSpl[8]));
                    alarmInfo.setUploadType(Integer.parseInt(infoSpl[9]));
                    // Field 10 holds the alarm type as a string here, where GPS records hold a
                    // numeric alarm tag. The other 22 fields follow the GPS layout.
                    alarmInfo.setAlarmType(infoSpl[10]);
                    alarmInfo.setVelstaType(infoSpl[11]);
                    alarmInfo.setLon(Double.parseDouble(infoSpl[12]));
                    alarmInfo.setLat(Double.parseDouble(infoSpl[13]));
                    alarmInfo.setLocalInfo(infoSpl[14]);
                    alarmInfo.setDistance(Double.parseDouble(infoSpl[15]));
                    alarmInfo.setFuel(Double.parseDouble(infoSpl[16]));
                    alarmInfo.setDriveSpeed(Float.parseFloat(infoSpl[17]));
                    alarmInfo.setOverspeedValue(Integer.parseInt(infoSpl[18]));
                    alarmInfo.setAreawarnValue(Integer.parseInt(infoSpl[19]));
                    alarmInfo.setDrivetimewarnValue(Integer.parseInt(infoSpl[20]));
                    alarmInfo.setgCode(infoSpl[21]);
                    alarmInfo.setTerminalType(infoSpl[22]);
                    alarmList.add(alarmInfo);
                }
            }
            return alarmList;
        } catch (IOException e) {
            e.printStackTrace();
            return alarmList;
        } finally {
            // Only the table handle is closed here. Parse failures propagate after that close.
            AlarmTable.close();
        }
    }

    /**
     * Same key scheme and field layout as scanAlarmHistroyDate, applied to D_WARNINGDETAIL. Field
     * 10 holds the warning type.
     */
    public List<WarningInfo> scanWarnHistroyDate(String vehicleID, Date startTime, Date endTime) throws IOException, ParseException {
        List<WarningInfo> warningList = new ArrayList<>();
        DateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
        HTableInterface WarnTable = connection.getTable("D_WARNINGDETAIL");
        StringBuilder sb = new StringBuilder(String.valueOf(vehicleID));
        sb.append(format2.format(startTime));
        sb.append("000");
        String startRow = sb.toString();
        StringBuilder sb2 = new StringBuilder(String.valueOf(vehicleID));
        sb2.append(format2.format(endTime));
        sb2.append("999");
        String stopRow = sb2.toString();
        Scan s = new Scan();
        s.setCaching(20160);
        s.setStartRow(startRow.getBytes());
        s.setStopRow(stopRow.getBytes());
        try {
            ResultScanner results = WarnTable.getScanner(s);
            Iterator<Result> it = results.iterator();
            while (it.hasNext()) {
                Cell[] rawCells = it.next().rawCells();
                int length = rawCells.length;
                for (int i = 0; i < length; i++) {
                    String infoStr = new String(CellUtil.cloneValue(rawCells[i]));
                    String[] infoSpl = infoStr.split("\\|");
                    WarningInfo warningInfo = new WarningInfo();
                    warningInfo.setVehicleID(new String(infoSpl[0]));
                    warningInfo.setgTime(format2.parse(infoSpl[1]));
                    warningInfo.setElon(Double.parseDouble(infoSpl[2]));
                    warningInfo.setElat(Double.parseDouble(infoSpl[3]));
                    warningInfo.setAlt(Double.parseDouble(infoSpl[4]));
                    warningInfo.setSpeed(Float.parseFloat(infoSpl[5]));
                    warningInfo.setMileage(Double.parseDouble(infoSpl[6]));
                    warningInfo.setElevation(Integer.parseInt(infoSpl[7]));
                    warningInfo.setDirection(Integer.parseInt(infoSpl[8]));
                    warningInfo.setUploadType(Integer.parseInt(infoSpl[9]));
                    warningInfo.setWarnType(infoSpl[10]);
                    warningInfo.setVelstaType(infoSpl[11]);
                    warningInfo.setLon(Double.parseDouble(infoSpl[12]));
                    warningInfo.setLat(Double.parseDouble(infoSpl[13]));
                    warningInfo.setLocalInfo(infoSpl[14]);
                    warningInfo.setDistance(Double.parseDouble(infoSpl[15]));
                    warningInfo.setFuel(Double.parseDouble(infoSpl[16]));
                    warningInfo.setDriveSpeed(Float.parseFloat(infoSpl[17]));
                    warningInfo.setOverspeedValue(Integer.parseInt(infoSpl[18]));
                    warningInfo.setAreawarnValue(Integer.parseInt(infoSpl[19]));
                    warningInfo.setDrivetimewarnValue(Integer.parseInt(infoSpl[20]));
                    warningInfo.setgCode(infoSpl[21]);
                    warningInfo.setTerminalType(infoSpl[22]);
                    warningList.add(warningInfo);
                }
            }
            return warningList;
        } catch (IOException e) {
            e.printStackTrace();
            return warningList;
        } finally {
            WarnTable.close();
        }
    }

    /**
     * Returns at most one point per vehicle inside the box and time window. The scan bounds come
     * from the key, column and value filters, and a final check against the maximum corners runs
     * on the client. Result order follows HashMap iteration and is not defined.
     */
    public List<GPSInfo> scanAreaQuery(Date startTime, Date endTime, double minLon, double minLat, double maxLon, double maxLat) throws ParseException, IOException {
        Map<String, GPSInfo> map = new HashMap<>();
        List<GPSInfo> resultList = new ArrayList<>();
        // Longitude keeps only its integer part and latitude is scaled by 100 before truncation
        // toward zero. For minLon 116.35 and minLat 39.9 the parts are 116 and 3990.
        int intMinlon = (int) minLon;
        int intMaxlon = (int) maxLon;
        int intMinlat = (int) (minLat * 100.0d);
        int intMaxlat = (int) (maxLat * 100.0d);
        List<GPSInfo> gpsList = new ArrayList<>();
        // Row keys start at hour precision, yyyyMMddHH. format3 is only for parsing the 14-digit
        // time inside each value.
        DateFormat format2 = new SimpleDateFormat("yyyyMMddHH");
        DateFormat format3 = new SimpleDateFormat("yyyyMMddHHmmss");
        HTableInterface AreaQueryTable = connection.getTable("D_AREAQUERY");
        StringBuilder sb = new StringBuilder(String.valueOf(format2.format(startTime)));
        // Start key: start hour, then the longitude and latitude parts through StringUtil.padding
        // with "0" and widths 3 and 4, then eight '0' characters. The stop key uses the end hour,
        // the maximum parts and eight '9' characters.
        sb.append(StringUtil.padding(String.valueOf(intMinlon), "0", 3));
        sb.append(StringUtil.padding(String.valueOf(intMinlat), "0", 4));
        sb.append("00000000");
        String startRow = sb.toString();
        StringBuilder sb2 = new StringBuilder(String.valueOf(format2.format(endTime)));
        sb2.append(StringUtil.padding(String.valueOf(intMaxlon), "0", 3));
        sb2.append(StringUtil.padding(String.valueOf(intMaxlat), "0", 4));
        sb2.append("99999999");
        String stopRow = sb2.toString();
        // This constructor uses MUST_PASS_ALL, so a cell is returned only if every filter added
        // below accepts it. The key range is compared byte by byte, so between hours it also holds
        // rows from any location; the filters do the narrowing.
        FilterList filtList = new FilterList(new Filter[0]);
        // Together these two keep only cells whose qualifier lies between "00" and "99" in byte
        // order.
        Filter filt_Greater = new QualifierFilter(CompareFilter.CompareOp.GREATER_OR_EQUAL, new BinaryComparator(Bytes.toBytes("00")));
        Filter filt_Less = new QualifierFilter(CompareFilter.CompareOp.LESS_OR_EQUAL, new BinaryComparator(Bytes.toBytes("99")));
        // The longitude and latitude bounds are passed to ValueLonFilters and ValueLatFilters as
        // 8-byte doubles.
        Filter lon_min = new ValueLonFilters(CompareFilter.CompareOp.GREATER_OR_EQUAL, new BinaryComparator(Bytes.toBytes(minLon)));
        Filter lon_max = new ValueLonFilters(CompareFilter.CompareOp.LESS_OR_EQUAL, new BinaryComparator(Bytes.toBytes(maxLon)));
        Filter lat_min = new ValueLatFilters(CompareFilter.CompareOp.GREATER_OR_EQUAL, new BinaryComparator(Bytes.toBytes(minLat)));
        Filter lat_max = new ValueLatFilters(CompareFilter.CompareOp.LESS_OR_EQUAL, new BinaryComparator(Bytes.toBytes(maxLat)));
        filtList.addFilter(filt_Greater);
        filtList.addFilter(filt_Less);
        filtList.addFilter(lon_min);
        filtList.addFilter(lon_max);
        filtList.addFilter(lat_min);
        filtList.addFilter(lat_max);
        Scan s = new Scan();
        s.setCaching(30000);
        s.setStartRow(startRow.getBytes());
        s.setStopRow(stopRow.getBytes());
        s.setFilter(filtList);
        try {
            ResultScanner results = AreaQueryTable.getScanner(s);
            Iterator<Result> it = results.iterator();
            while (it.hasNext()) {
                Cell[] rawCells = it.next().rawCells();
                int length = rawCells.length;
                for (int i = 0; i < length; i++) {
                    String infoStr = new String(CellUtil.cloneValue(rawCells[i]));
                    String[] infoSpl = infoStr.split("\\|");
                    GPSInfo gpsInfo = new GPSInfo();
                    gpsInfo.setVehicleID(new String(infoSpl[0]));
                    gpsInfo.setgTime(format3.parse(infoSpl[1]));
                    gpsInfo.setElon(Double.parseDouble(infoSpl[2]));
                    gpsInfo.setElat(Double.parseDouble(infoSpl[3]));
                    gpsInfo.setAlt(Double.parseDouble(infoSpl[4]));
                    gpsInfo.setSpeed(Float.parseFloat(infoSpl[5]));
                    gpsInfo.setMileage(Double.parseDouble(infoSpl[6]));
                    gpsInfo.setElevation(Integer.parseInt(infoSpl[7]));
                    gpsInfo.setDirection(Integer.parseInt(infoSpl[8]));
                    gpsInfo.setUploadType(Integer.parseInt(infoSpl[9]));
                    gpsInfo.setAlarmTag(Long.valueOf(infoSpl[10]));
                    gpsInfo.setVelstaType(infoSpl[11]);
                    gpsInfo.setLon(Double.parseDouble(infoSpl[12]));
                    gpsInfo.setLat(Double.parseDouble(infoSpl[13]));
                    gpsInfo.setLocalInfo(infoSpl[14]);
                    gpsInfo.setDistance(Double.parseDouble(infoSpl[15]));
                    gpsInfo.setFuel(Double.parseDouble(infoSpl[16]));
                    gpsInfo.setDriveSpeed(Float.parseFloat(infoSpl[17]));
                    gpsInfo.setOverspeedValue(Integer.parseInt(infoSpl[18]));
                    gpsInfo.setAreawarnValue(Integer.parseInt(infoSpl[19]));
                    gpsInfo.setDrivetimewarnValue(Integer.parseInt(infoSpl[20]));
                    gpsInfo.setgCode(infoSpl[21]);
                    gpsInfo.setTerminalType(infoSpl[22]);
                    gpsList.add(gpsInfo);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            AreaQueryTable.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        for (GPSInfo gpsInfo : gpsList) {
            // Client-side check against only the maximum longitude and latitude on the elon and
            // elat fields. When a vehicle has several points in the box, the one read last in key
            // order wins.
            if (gpsInfo.getElon() <= maxLon && gpsInfo.getElat() <= maxLat) {
                map.put(gpsInfo.getVehicleID(), gpsInfo);
            }
        }
        for (Map.Entry<String, GPSInfo> entry : map.entrySet()) {
            resultList.add(entry.getValue());
        }
        return resultList;
    }

    /**
     * Deletes D_LOG rows whose key lies between orgcode+startTime (inclusive) and orgcode+endTime
     * (exclusive), with times in 14 digits. All deletes are sent as one batch after the scan
     * finishes.
     */
    public void deleteOldData(String orgcode, Date startTime, Date endTime) throws IOException {
        List<Delete> delList = new ArrayList<>();
        DateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
        HTableInterface LOGTable = connection.getTable("D_LOG");
        StringBuilder sb = new StringBuilder(String.valueOf(orgcode));
        sb.append(format2.format(startTime));
        String startRow = sb.toString();
        StringBuilder sb2 = new StringBuilder(String.valueOf(orgcode));
        sb2.append(format2.format(endTime));
        String stopRow = sb2.toString();
        Scan s = new Scan();
        s.setCaching(20160);
        s.setStartRow(startRow.getBytes());
        s.setStopRow(stopRow.getBytes());
        try {
            ResultScanner results = LOGTable.getScanner(s);
            Iterator<Result> it = results.iterator();
            while (it.hasNext()) {
                Cell[] rawCells = it.next().rawCells();
                int length = rawCells.length;
                for (int i = 0; i < length; i++) {
                    Cell cell = rawCells[i];
                    // One Delete is built per cell, so a row with several cells is listed several
                    // times. Each of those Deletes removes the whole row.
                    Delete d = new Delete(CellUtil.cloneRow(cell));
                    delList.add(d);
                }
            }
            results.close();
            LOGTable.delete(delList);
            LOGTable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the bytes under i:c of D_FILE, keyed by filename. Returns 1, or 0 when the put fails.
     */
    public int loadFileToHBase(String filename, byte[] buff) throws IOException {
        HTableInterface table = null;
        try {
            table = connection.getTable("D_FILE");
            // The whole byte array is stored as one cell, so its size is bounded by
            // hbase.client.keyvalue.maxsize, which setProperties sets. Loading the same filename
            // again adds a newer version in the same cell.
            Put put = new Put(filename.getBytes());
            put.add("i".getBytes(), "c".getBytes(), System.currentTimeMillis(), buff);
            table.put(put);
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            // If getTable threw there is no handle to close.
            if (table != null) {
                table.close();
            }
        }
    }

    /**
     * Returns the value bytes of the last cell in the filename's row. That is null when the row is
     * empty or the read fails.
     */
    public byte[] findFileFromHBase(String filename) throws IOException {
        HTableInterface dataTable = null;
        byte[] results = null;
        try {
            dataTable = connection.getTable("D_FILE");
            Result r = dataTable.get(new Get(filename.getBytes()));
            Cell[] rawCells = r.rawCells();
            int length = rawCells.length;
            for (int i = 0; i < length; i++) {
                results = CellUtil.cloneValue(rawCells[i]);
            }
            return results;
        } catch (IOException e) {
            e.printStackTrace();
            return results;
        } finally {
            if (dataTable != null) {
                dataTable.close();
            }
        }
    }

    /**
     * Writes the raw value of every D_GPSINFO cell in the window, one per line, to vehicleID +
     * ".txt" in the data folder. The same key range applies as in scanHistroyDate. The file is
     * overwritten, not appended to, and gpsList is never filled, so the returned list is always
     * empty.
     */
    public List<GPSInfo> scanHistroyDateWriteFile(String vehicleID, Date startTime, Date endTime) throws IOException, ParseException {
        List<GPSInfo> gpsList = new ArrayList<>();
        DateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
        HTableInterface GPSTable = connection.getTable("D_GPSINFO");
        StringBuilder sb = new StringBuilder(String.valueOf(vehicleID));
        sb.append(format2.format(startTime));
        String startRow = sb.toString();
        StringBuilder sb2 = new StringBuilder(String.valueOf(vehicleID));
        sb2.append(format2.format(endTime));
        String stopRow = sb2.toString();
        Scan s = new Scan();
        // 40160 rows per round trip.
        s.setCaching(40160);
        s.setStartRow(startRow.getBytes());
        s.setStopRow(stopRow.getBytes());
        // Folder from the vms.hdata.dir setting (ending in '/'), the fixed path by default.
        StringBuilder sb3 = new StringBuilder(System.getProperty("vms.hdata.dir", "/Users/sampleuser/Documents/hdata/"));
        sb3.append(vehicleID);
        sb3.append(".txt");
        File file = new File(sb3.toString());
        if (!file.exists()) {
            file.createNewFile();
        }
        FileWriter writer = new FileWriter(file, false);
        try {
            ResultScanner results = GPSTable.getScanner(s);
            Iterator<Result> it = results.iterator();
            while (it.hasNext()) {
                Cell[] rawCells = it.next().rawCells();
                int length = rawCells.length;
                for (int i = 0; i < length; i++) {
                    String infoStr = new String(CellUtil.cloneValue(rawCells[i]));
                    writer.write(infoStr);
                    writer.write("\n");
                    // Flushing after each line keeps the file current up to the last value written
                    // if the scan fails midway.
                    writer.flush();
                }
            }
            writer.close();
            results.close();
            return gpsList;
        } catch (IOException e) {
            // On a scan or write failure the stack trace is printed and the empty list is
            // returned.
            e.printStackTrace();
            return gpsList;
        } finally {
            GPSTable.close();
        }
    }

    /**
     * Returns the object passed to setProperties, not a copy.
     */
    public Properties getProperties() {
        return props;
    }

    /**
     * Builds a fresh configuration from the listed hbase.* and zookeeper.* keys of properties and
     * opens a new connection from it. The old connection is not closed. DataTable and
     * MileageReadTable still belong to the class-load connection.
     */
    public void setProperties(Properties properties) {
        props = properties;
        conf = HBaseConfiguration.create();
        conf.set("hbase.zookeeper.quorum", props.getProperty("hbase.zookeeper.quorum"));
        conf.set("hbase.zookeeper.property.clientPort", props.getProperty("hbase.zookeeper.property.clientPort"));
        conf.set("hbase.client.write.buffer", props.getProperty("hbase.client.write.buffer"));
        conf.set("hbase.client.retries.number", props.getProperty("hbase.client.retries.number"));
        conf.set("hbase.client.keyvalue.maxsize", props.getProperty("hbase.client.keyvalue.maxsize"));
        conf.set("hbase.rpc.timeout", props.getProperty("hbase.rpc.timeout"));
        conf.set("hbase.rootdir", props.getProperty("hbase.rootdir"));
        conf.set("hbase.client.pause", props.getProperty("hbase.client.pause"));
        conf.set("hbase.snapshot.enabled", props.getProperty("hbase.snapshot.enabled"));
        conf.set("hbase.security.authentication", props.getProperty("hbase.security.authentication"));
        conf.set("zookeeper.znode.parent", props.getProperty("zookeeper.znode.parent"));
        conf.set("zookeeper.znode.rootserver", props.getProperty("zookeeper.znode.rootserver"));
        conf.set("zookeeper.session.timeout", props.getProperty("zookeeper.session.timeout"));
        conf.set("hbase.master.port", props.getProperty("hbase.master.port"));
        conf.set("hbase.regionserver.port", props.getProperty("hbase.regionserver.port"));
        try {
            // If creating the connection fails, the assignment never runs and connection keeps its
            // previous value, while conf already holds the new settings.
            connection = HConnectionManager.createConnection(conf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
