package com.fenterex.platform.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
public class ExifHelperTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * A JPEG holding only an Exif segment whose first IFD has the Orientation tag (0x0112, one
	 * SHORT), or no Exif segment when orientation is 0.
	 */
	private String jpeg(int orientation) throws Exception {
		// The length 34 counts itself through the trailing next-IFD offset: 2 + 6 (Exif header) +
		// 8 (TIFF header) + 2 (entry count) + 12 (entry) + 4 = 34. "MM" makes it big-endian, so
		// the SHORT value sits in the first two of its four value bytes.
		byte[] exif = { (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
				'M', 'M', 0, 42, 0, 0, 0, 8,
				0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0,
				0, 0, 0, 0 };
		File file = mFolder.newFile();
		Files.write(file.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8 });
		if (orientation != 0) {
			Files.write(file.toPath(), exif, StandardOpenOption.APPEND);
		}
		Files.write(file.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD9 }, StandardOpenOption.APPEND);
		return file.getPath();
	}

	@Test
	public void rotationFollowsTheOrientationTag() throws Exception {
		assertEquals(90f, ExifHelper.getRotationDegrees(jpeg(6)), 0f);
		assertEquals(180f, ExifHelper.getRotationDegrees(jpeg(3)), 0f);
		assertEquals(270f, ExifHelper.getRotationDegrees(jpeg(8)), 0f);
		// a horizontal flip, an unknown value and no tag at all
		assertEquals(0f, ExifHelper.getRotationDegrees(jpeg(2)), 0f);
		assertEquals(0f, ExifHelper.getRotationDegrees(jpeg(9)), 0f);
		assertEquals(0f, ExifHelper.getRotationDegrees(jpeg(0)), 0f);
	}
}
