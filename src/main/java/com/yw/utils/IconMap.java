/*
 * Maps icon name strings to drawable resource ids, with a default icon for any name not in the
 * table. Each instance builds its own table in the constructor.
 */
package com.yw.utils;

import com.yw.ocwl.qchl.R;

import java.util.HashMap;
import java.util.Map;

public class IconMap {

	Map<String, Integer> iconIds;
	
	public IconMap() {
		iconIds = new HashMap<String, Integer>();
		
		iconIds.put("hfyd_icon", R.drawable.hfyd_icon);
		iconIds.put("dyd_icon", R.drawable.dyd_icon);
		iconIds.put("sf_icon", R.drawable.sf_icon); 
		iconIds.put("cf_icon", R.drawable.cf_icon); 
		iconIds.put("scjg_icon", R.drawable.scjg_icon); 
		iconIds.put("qqhm_icon", R.drawable.qqhm_icon); 
		iconIds.put("zkhm_icon", R.drawable.zkhm_icon); 
		iconIds.put("ccbj_icon", R.drawable.ccbj_icon); 
		iconIds.put("dsggps_icon", R.drawable.dsggps_icon);
		iconIds.put("dskgps_icon", R.drawable.dskgps_icon);
		iconIds.put("dssc_icon", R.drawable.dssc_icon);
		iconIds.put("gbgz_icon", R.drawable.gbgz_icon); 
		iconIds.put("kqgz_icon", R.drawable.kqgz_icon); 
		iconIds.put("hfcc_icon", R.drawable.hfcc_icon); 
		iconIds.put("jtth_icon", R.drawable.jtth_icon); 
		iconIds.put("sos_icon", R.drawable.sos_icon);
		iconIds.put("xmms_icon", R.drawable.xmms_icon); 
		iconIds.put("yccq_icon", R.drawable.yccq_icon); 
		iconIds.put("ycgj_icon", R.drawable.ycgj_icon); 
		iconIds.put("gzms_icon", R.drawable.gzms_icon); 
		iconIds.put("lxjh_icon", R.drawable.lxjh_icon);
		// The only key whose drawable name differs from the key itself.
		iconIds.put("audio_icon", R.drawable.ly_icon); 
		iconIds.put("yyjh_icon", R.drawable.yyjh_icon);
		iconIds.put("znms_icon", R.drawable.znms_icon); 
		iconIds.put("zdbj_icon", R.drawable.zdbj_icon); 
	}
	
	/**
	 * The lookup is exact and case-sensitive; an unknown name or null returns R.drawable.mr_icon.
	 */
	public int getIconResId(String name) {
		if (iconIds.containsKey(name)) {
			return iconIds.get(name);
		}
		return R.drawable.mr_icon;
	}
}
