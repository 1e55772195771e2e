package com.yw.ocwl.qchl;
public class Report extends android.app.Activity {}
