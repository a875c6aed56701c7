/*
 * Checks that FileUtils.getPathFromUri turns a file Uri into its path and gives null for an https
 * Uri. Also checks that UiUtils.appendSuffix puts a suffix before the file extension, and appends
 * it at the end when the name has none, even if a folder name holds a dot.
 */
package com.lordaren.moments.presentation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import com.lordaren.moments.presentation.media.UiUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void pickedUrisBecomeReadableFilePaths() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Moments");
        dir.mkdirs();
        File picked = new File(dir, "IMG_1.jpg");
        // The try-with-resources closes the stream so the file is complete before it is resolved.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3, 4});
        }

        assertEquals(picked.getPath(), FileUtils.getPathFromUri(app, Uri.fromFile(picked)));

        // A web Uri has no local file behind it, so the result is null.
        assertNull(FileUtils.getPathFromUri(app, Uri.parse("https://example.com/a.jpg")));
    }

    @Test
    public void suffixGoesBeforeTheExtension() {
        assertEquals("file:///sdcard/Movies/Moments/VID_1_unmarked.mp4",
                UiUtils.appendSuffix("file:///sdcard/Movies/Moments/VID_1.mp4", "_unmarked"));
        // The dot in "my.dir" belongs to a folder, not to an extension, so the suffix is appended
        // at the end.
        assertEquals("/sdcard/my.dir/VID_1_unmarked", UiUtils.appendSuffix("/sdcard/my.dir/VID_1", "_unmarked"));
    }
}
