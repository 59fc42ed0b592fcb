package cn.com.allevel.vms.common;

import cn.com.allevel.vms.common.messagebus.BusManager;
import cn.com.allevel.vms.common.messagebus.MessageConnect;
import cn.com.allevel.vms.common.shutdown.ShutdownFlag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 连结点监听器, 即消息监听类
 *
 */
public class ConnectListener implements IConnectListener {
    private static Log log = LogFactory.getLog(ConnectListener.class);

    // 连接点
    private MessageConnect con;
    // 目标任务
    private ITarget iTarget;
    // 消息总线对象
    private BusManager bM;
    // 连接点名称
    private String connectName;
    // 时间触发器
    private Timer timer = null;
    // 监听类型0--消息监听，1--每隔一段时间执行一次，2--每天一定时间执行一次
    private int ListenerType = 0;
    // 延迟时间，针对每隔一段时间执行一次这个类型有效
    private long delay;
    // 每隔多长时间执行一次，这个时间到后会自动执行一次dataHandle方法，针对每隔一段时间执行一次和每天一定时间执行有效
    private long period;
    // 开始时间
    private String startTime;

    private volatile boolean flag = true;

    /**
     * 时间触发事件的内部类
     */
    class MyTask extends TimerTask {
        public void run() {
            // Timed listeners call dataHandle with null data and a null connect name, so targets
            // must accept both.
            iTarget.dataHandle(null, null);
        }
    }

    /**
     * 构造器
     *
     * @param ListenerType int
     * @param delay long
     * @param period long
     */
    public ConnectListener(int ListenerType, long delay, long period) {
        this.ListenerType = ListenerType;
        this.delay = delay;
        this.period = period;
    }

    /**
     * 构造器
     *
     * @param ListenerType int
     * @param startTime String
     * @param period long
     */
    public ConnectListener(int ListenerType, String startTime, long period) {
        this.ListenerType = ListenerType;
        this.startTime = startTime;
        this.period = period;
    }

    /**
     * 实现run()以处理数据
     *
     */
    public void run() {
        // flag is volatile, so a stop() from another thread is seen by this loop.
        while (flag) {
            try {
                log.debug(connectName + "开始监听了");
                // This call blocks until a message arrives on the connect point.
                Object data = con.receiveMessage();
                iTarget.dataHandle(data, connectName);
            } catch (InterruptedException e) {
                // If ShutdownFlag is false, the interrupt status is restored and the loop ends, so
                // the thread keeps it; if it is true the interrupt is logged and the loop ends.
                if (!ShutdownFlag.shutdownFlag) {
                    /*注意:必须把中断状态复位!!!*/
                    Thread.currentThread().interrupt();
                    break;
                } else {
                    log.warn("", e);
                    break;
                }
            } catch (Exception e) {
                log.warn("", e);
            }
        }
    }

    /**
     * 初始化函数
     *
     * @param connectName String
     * @param busManager BusManager
     * @param target ITarget
     * @return boolean
     */
    public boolean init(String connectName, BusManager busManager, ITarget target) {
        bM = busManager;
        iTarget = target;
        this.connectName = connectName;
        // The connect point must already be registered on the bus, because this looks it up by
        // name.
        con = bM.getMessageConnect(connectName);
        return true;
    }

    /**
     * 设置定时器
     *
     * @return boolean
     */
    public boolean setTimer() {
        if (ListenerType == 1) {
            timer = new Timer();
            timer.schedule(new MyTask(), delay, period);
        } else if (ListenerType == 2) {
            Date nowDate = new Date(); // 获取当前时间
            Calendar c = Calendar.getInstance();
            c.setTime(nowDate);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            // The date and startTime are formatted and parsed in GMT+08:00, whatever the JVM's
            // default zone is.
            sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            String startTimeStr = sdf1.format(c.getTime()) + " " + startTime;
            Date datetemp = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            try {
                // startTime must be HH:mm:ss; otherwise no timer is created and false is returned.
                datetemp = sdf.parse(startTimeStr);
            } catch (ParseException e) {
                return false;
            }
            if (datetemp.before(nowDate)) {// 今天的时间已过则明天开始
                datetemp = new Date(datetemp.getTime() + 86400000L);
            }
            timer = new Timer();
            timer.schedule(new MyTask(), datetemp, period);
        }
        return true;
    }

    /**
     * 停止
     *
     * @return boolean
     */
    public boolean stop() {
        if (ListenerType == 1 || ListenerType == 2) {
            // No timer exists if setTimer never ran or failed to parse the start time.
            if (timer != null) {
                timer.cancel();
            }
        } else {
            flag = false;
        }
        return true;
    }
}
