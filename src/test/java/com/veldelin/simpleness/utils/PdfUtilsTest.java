/*
 * Tests PdfUtils.pdfDecode under Robolectric. A PDF-like file is written to app storage,
 * optionally encrypted in place with ASEncrypt.FileEncrypt, and registered through DownloadDao. It
 * is then decoded to netschool/temp/temp.pdf on external storage. The encrypted case also checks
 * that the download stays encrypted, that a PDF viewer is started, that the loading dialog is
 * dismissed and that delPDFDir removes the temp folder.
 */
package com.veldelin.simpleness.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.DownloadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PdfUtilsTest {

	/**
	 * Writes 3000 bytes that step by 7 and wrap modulo 256 (byte 40 is 280, stored as 24), so
	 * encryption visibly changes them. It then overwrites the first 9 bytes with the ASCII header
	 * %PDF-1.4 and a newline.
	 */
	private File writePdf(File file) throws Exception {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		byte[] head = "%PDF-1.4\n".getBytes("US-ASCII");
		System.arraycopy(head, 0, data, 0, head.length);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/**
	 * Builds one DownloadItem with fixed values except the id, path and encrypt flag. It stores
	 * the item through DownloadDao.addCoursewareInfo as a one-element list and returns it for
	 * pdfDecode.
	 */
	private DownloadItem addCourseware(DownloadDao dao, int coursewareId, String path, boolean encrypt) {
		DownloadItem item = new DownloadItem(7, 2212, coursewareId, "讲义", 3000, 3000, 4, 31, path,
				1000L, 3, 1, encrypt);
		dao.addCoursewareInfo(Collections.singletonList(item));
		return item;
	}

	@Test
	public void decodesTheEncryptedDownloadToTempAndOpensItInAPdfViewer() throws Exception {
		// A started activity is needed only because DialogUtils.loading takes one; decoding itself
		// gets the application context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		DownloadDao dao = new DownloadDao(app);
		File download = writePdf(new File(app.getFilesDir(), "300.pdf"));
		byte[] plain = Files.readAllBytes(download.toPath());
		// The same step Downloader runs on a finished download: key = low byte of the id.
		ASEncrypt.FileEncrypt(download.getAbsolutePath(), (char) (300 & 0xff));
		assertFalse(java.util.Arrays.equals(plain, Files.readAllBytes(download.toPath())));
		DownloadItem item = addCourseware(dao, 300, download.getAbsolutePath(), true);

		// Shows the loading dialog before decoding, so the dismissed state checked at the end
		// follows a shown dialog.
		DialogUtils.loading(activity, "正在加载中");
		PdfUtils.pdfDecode(app, download.getAbsolutePath(), item, dao);

		File temp = new File(Environment.getExternalStorageDirectory(), "netschool/temp/temp.pdf");
		assertArrayEquals(plain, Files.readAllBytes(temp.toPath()));
		// The download itself stays encrypted.
		assertFalse(java.util.Arrays.equals(plain, Files.readAllBytes(download.toPath())));
		// The viewer intent is read from the application's shadow, because pdfDecode was handed
		// the application as its context.
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals(Uri.fromFile(temp), viewer.getData());
		assertTrue(DialogUtils.isDissMissLoading());

		PdfUtils.delPDFDir(app);
		assertFalse(temp.getParentFile().exists());
	}

	@Test
	public void aDownloadShorterThanTheEncodedHeadKeepsItsLengthAndDecodes() throws Exception {
		File download = new File(RuntimeEnvironment.getApplication().getFilesDir(), "302.pdf");
		// Keeps the first 500 of the 3000 bytes, header included, and writes them back before
		// encrypting.
		byte[] plain = Arrays.copyOf(Files.readAllBytes(writePdf(download).toPath()), 500);
		Files.write(download.toPath(), plain);
		ASEncrypt.FileEncrypt(download.getAbsolutePath(), (char) (302 & 0xff));
		assertEquals(500, download.length());
		// A second pass with the same key (302 & 0xff = 46) must give back the plain bytes, so one
		// call both encodes and decodes.
		ASEncrypt.FileEncrypt(download.getAbsolutePath(), (char) (302 & 0xff));
		assertArrayEquals(plain, Files.readAllBytes(download.toPath()));
	}

	@Test
	public void aDownloadNotMarkedEncryptedIsCopiedAsItIs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DownloadDao dao = new DownloadDao(app);
		File download = writePdf(new File(app.getFilesDir(), "301.pdf"));
		DownloadItem item = addCourseware(dao, 301, download.getAbsolutePath(), false);

		// With encrypt false and no activity or dialog set up, the temp copy must match the
		// download byte for byte.
		PdfUtils.pdfDecode(app, download.getAbsolutePath(), item, dao);

		File temp = new File(Environment.getExternalStorageDirectory(), "netschool/temp/temp.pdf");
		assertArrayEquals(Files.readAllBytes(download.toPath()), Files.readAllBytes(temp.toPath()));
	}
}
