package com.android.modle;

/**
 * 预约处理结果; no member is read
 */
public class ReservationDetailsModle {

}
