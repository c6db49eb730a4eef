package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		TestHost.prepare();
		TestHost.storeCameras();
	}

	@Test
	public void startShowsVersionThenStoredCameras() {
		MainActivity main = TestHost.launch();
		assertEquals("1.0", ReflectionHelpers.getField(TestHost.splash.findViewById(android.R.attr.theme), "overlayText"));
		assertEquals(2, MainActivity.deviceList.size());
		assertEquals("Connected", MainActivity.deviceList.get(0).status);
	}
}
