/*
 * Parses the 0x1300 sub-message body into a T809_0x1300 holding its sub-type, declared length and
 * raw content. packData builds nothing and returns null, so this class only decodes.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1300;

/**
 * 0x1300 消息处理，解析信息子类型、信息长度及信息内容
 *
 */
public class T809_0x1300_Process<B extends IMessageBody> extends T809_Process<B> {

    /**
     * 获取消息体实体对象，并将数据赋值
     *
     * @param header 消息头对象
     * @param data   消息体字节数组
     * @return 返回消息体对象
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        // Reading starts at offset 22 and skips the first 22 bytes. The content is every byte from
        // offset 28 to the end, kept as raw bytes rather than decoded as text.
        T809_0x1300 body = new T809_0x1300();
        //信息子类型标识
        byte[] DATA_TYPE =BytesUtil.getWord(22, data);
        // 信息长度
        byte[] DATA_LENGTH=BytesUtil.cutBytes(24, 4, data);
        // 信息内容
        byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);

        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);
        return body;
    }

    /**
     * 暂不组包，返回null
     */
    @Override
    protected byte[] packData(CommonMessage<B> message) {
        return null;
    }
}
