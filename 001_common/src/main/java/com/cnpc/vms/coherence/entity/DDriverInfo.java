package com.cnpc.vms.coherence.entity;

import java.io.Serializable;

/**
 * 驾驶员 IC 卡信息
 */
public class DDriverInfo implements Serializable {
}
