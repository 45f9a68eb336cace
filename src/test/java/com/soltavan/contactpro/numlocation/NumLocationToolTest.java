package com.soltavan.contactpro.numlocation;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.util.phonenuminfo.NumLocationTool;
import com.soltavan.contactpro.util.phonenuminfo.StructNumLocation;

/** Number location through NumLocationTool, its native library and the stand-in plugin's data. */
@RunWith(RobolectricTestRunner.class)
public class NumLocationToolTest {
	@Before
	public void installPlugin() {
		SampleData.installNumberPlugin();
	}

	@Test
	public void locatesSpecialNumbersAreaCodesAndMobiles() {
		NumLocationTool tool = NumLocationTool.GetInstance();
		assertEquals("中国移动通信", tool.getNumLocation("10086").mArea);
		// a three-digit area code, dashes dropped; a municipality shows the city alone
		assertEquals("北京", tool.getNumLocation("010-8888-1234").mArea);
		// the four-digit code is tried when the three-digit one is unknown
		assertEquals("广东 深圳", tool.getNumLocation("075583331234").mArea);

		// +86 dropped; digits 4 to 7 (3500) pick the range in the prefix's file
		StructNumLocation mobile = tool.getNumLocation("+8613835001234");
		assertEquals("中国移动 动感地带", mobile.mCardType);
		assertEquals("浙江 杭州", mobile.mPrvAndcity);
		// a trunk zero before a mobile prefix is dropped, the IP prefix 17951 too
		assertEquals("湖北 武汉", tool.getNumLocation("013930001234").mPrvAndcity);
		assertEquals("中国电信 CDMA", tool.getNumLocation("1795118930001234").mCardType);
	}

	@Test
	public void unknownPrefixesGiveNoPlace() {
		NumLocationTool tool = NumLocationTool.GetInstance();
		assertEquals("", tool.getNumLocation("09991234567").mArea);
		// a mobile prefix the plugin has no file for
		StructNumLocation noFile = tool.getNumLocation("13300001234");
		assertEquals("", noFile.mCardType);
		assertEquals("", noFile.mPrvAndcity);
		// a known prefix whose file has no range for the number
		StructNumLocation noRange = tool.getNumLocation("13890001234");
		assertEquals("", noRange.mCardType);
		assertEquals("", noRange.mPrvAndcity);
	}
}
