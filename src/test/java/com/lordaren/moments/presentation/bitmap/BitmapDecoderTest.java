package com.lordaren.moments.presentation.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A picked image is halved until it fits the texture limit, and the sample size it returns is the
 * TextureInfo.scale that atlas coordinates are divided by; an unreadable image gives no bitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapDecoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decodeHalvesUntilTheImageFitsAndFailsWithoutBitmap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File picked = folder.newFile("picked.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picked);

        BitmapDecoder.Result limited = BitmapDecoder.decodeUri(context, Uri.fromFile(picked), 150, 150);
        assertEquals(4, limited.sampleSize);
        assertEquals(100, limited.bitmap.getWidth());
        assertEquals(75, limited.bitmap.getHeight());

        // no limit (the GL query gave none)
        assertEquals(1, BitmapDecoder.decodeUri(context, Uri.fromFile(picked), 0, 0).sampleSize);

        assertNull(BitmapDecoder.decodeUri(context, Uri.fromFile(new File(folder.getRoot(), "gone.png")), 150, 150).bitmap);
    }
}
