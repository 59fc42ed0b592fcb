/*
 * Body type that has no fields and sets no message ID itself.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

public class T809_NULL extends CommonMessageBody {

}
