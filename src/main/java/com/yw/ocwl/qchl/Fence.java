package com.yw.ocwl.qchl;
public class Fence extends android.app.Activity {}
