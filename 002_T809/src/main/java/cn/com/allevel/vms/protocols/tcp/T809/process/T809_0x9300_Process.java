/*
 * Decodes a T809 message body into a T809_0x9300 object holding a type word, a length and the raw
 * bytes that follow them. getBody reads fixed offsets from the received bytes and stores the
 * remaining bytes without parsing them.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9300;

public class T809_0x9300_Process<B extends IMessageBody> extends T809_Process<B> {
    /**
     * Offsets start at 22, so the first 22 bytes of data are skipped and data must hold at least
     * 28 bytes. DATA takes every byte from 28 to the end, regardless of the decoded length, and
     * header is not read.
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x9300 body = new T809_0x9300();
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);// 22-23 WORD
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);// 24-27 DWORD
        byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);// 28 to end
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);
        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {

        return null;
    }

}
