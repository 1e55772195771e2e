/*
 * Public-field, Serializable holder for one SIM card's details: identifiers and status text as
 * strings, three flow amounts as doubles and two int counters. No logic or validation runs, so
 * unset strings stay null and numbers stay 0.
 */
package com.yw.model;

import java.io.Serializable;

public class SimCardInfo implements Serializable
{
    //IMEI
    public String imei;

    //IMSI
    public String imsi;

    //ICCID
    public String iccid;

    public String oType;

    public String oRDate;

    public String soDate;

    public String silEDate;

    public String suspend;

    public String sPDate;

    public String ePeriod;

    public String sPeriod;

    public String sPCode;

    public String sPName;

    public String lCycle;

    public String cNetNoRN;

    public String bNo;

    public String bOState;

    public String rDate;

    public String fPeriod;

    public String cNo;

    public String cState;

    /**
     * tFlow, uFlow and rFlow are independent doubles. Nothing here keeps any sum or difference
     * between them consistent.
     */
    public double tFlow;

    public double uFlow;

    public double rFlow;

    public String ntReason;
    public String authType;
    public String mState;
    public String tEDate;

    public String authState;

    public int pUSms;

    public int pASms;

    public String pALbs;

    public String pULbs;
}
