/*
 * Converts objects to and from byte arrays with standard Java serialization. Both methods catch
 * any exception, log it at warn level and return null, so callers must treat null as a failed
 * conversion.
 */
package cn.com.allevel.vms.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BeanUtils {
    private static Log log = LogFactory.getLog(BeanUtils.class);

    public static Object bytes2Object(byte b[]) {
        Object obj = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;

        try {
            bais = new ByteArrayInputStream(b);
            ois = new ObjectInputStream(bais);
            // Returns null when the bytes are not a valid serialization stream or name a class not
            // on the classpath.
            obj = ois.readObject();
        } catch (Exception ex) {
            log.warn("", ex);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException ex2) {
                log.warn("", ex2);
            }
        }

        return obj;
    }

    public static byte[] object2Bytes(Object obj) {
        byte b[] = null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;

        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // Taken before close; the bytes already written by writeObject are in the array at
            // this point.
            b = baos.toByteArray();
        } catch (Exception ex) {
            log.warn("", ex);
        } finally {
            try {
                oos.close();
            } catch (IOException ex2) {
                log.warn("", ex2);
            }
        }

        return b;
    }
}
