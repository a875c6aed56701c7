/*
 * Turns images and shader sources into OpenGL ES 2 objects, so every public method must run on a
 * thread with a current GL context. loadResource and loadUri decode a bitmap capped at
 * maxBitmapSize, which ensureMaxBitmapSize works out once, upload it through uploadTexture and
 * recycle it. They return a TextureInfo with the texture id, the uploaded size and the decoder's
 * sample size, or null on failure. createProgramFromShaders reads two raw resources and hands them
 * to createProgram, which compiles each through loadShader and links them; failures here yield -1.
 */
package com.lordaren.moments.presentation.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.bitmap.BitmapDecoder;
import timber.log.Timber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads bitmaps into GL textures and builds shader programs.
 */

public class TextureLoader {
    private final Context context;
    /**
     * 0 means not yet computed; ensureMaxBitmapSize fills it on first use.
     */
    private int maxBitmapSize = 0;
    /**
     * Tag for the size line logged by ensureMaxBitmapSize.
     */
    private static final String TAG = "q";


    /**
     * Package-private; PresentationComponent gets its one instance through TextureLoaderFactory.
     */
    TextureLoader(Context context) {
        this.context = context;
    }


    /**
     * Compile a shader.
     *
     * @param shaderType The shader type.
     * @param source     The shader source code.
     * @return An OpenGL handle to the shader, or -1 on failure.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        // glCreateShader returns 0 on failure, which is mapped to this class's -1 failure value.
        if (shader == 0) {
            return -1;
        }

        GLES20.glShaderSource(shader, source);
        GlUtil.checkGlError("Shader source");

        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 means compilation failed: the log is printed only if GL has one, then the
        // shader is deleted and -1 returned.
        if (compiled[0] == 0) {
            int[] infoLen = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_INFO_LOG_LENGTH, infoLen, 0);
            if (infoLen[0] > 0) {
                // Any type other than GL_VERTEX_SHADER is labelled "fragment".
                Timber.e("Error compiling %s shader. Message: %s \n Shader: \n %s",
                        shaderType == GLES20.GL_VERTEX_SHADER ? "vertex" : "fragment", GLES20.glGetShaderInfoLog(shader),
                        source);
            }
            GLES20.glDeleteShader(shader);
            shader = -1;
        }
        return shader;
    }

    /**
     * Returns a texture name greater than 0, or -1 if no name was created or bitmap is null; it
     * leaves no texture bound.
     */
    public static int uploadTexture(Bitmap bitmap) {
        int textureId;
        int[] textures = new int[1];

        GLES20.glGenTextures(1, textures, 0);
        GlUtil.checkGlError("Gen textures");

        textureId = textures[0];

        // glGenTextures never hands out 0, so 0 here means no texture was created.
        if (textureId == 0) {
            Timber.e("Couldn't load resource");
            return -1;
        }

        // The check comes after glGenTextures, so the name just created is deleted before
        // returning.
        if (bitmap == null) {
            GLES20.glDeleteTextures(1, textures, 0);
            return -1;
        }

        // upload bitmap
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GlUtil.checkGlError("bind texture");

        // linear filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Neither filter samples mipmaps, which matters because none are built; a mipmap min
        // filter would leave the texture incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // clamp to edge on both axes
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // copy the bitmap pixels into the bound texture
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GlUtil.checkGlError("texImage2D");

        // Unbinding keeps later texture calls from changing this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return textureId;
    }

    /**
     * Reads in a resource (raw, drawable, etc).
     *
     * @param resId resource id
     * @return file content
     */
    private static String readRawResource(Context context, int resId) {
        BufferedReader reader = null;
        StringBuilder fragmentShaderBody = new StringBuilder();
        String line;
        try {
            try {
                InputStream inputStream = context.getResources().openRawResource(resId);
                reader = new BufferedReader(new InputStreamReader(inputStream));
                // readLine strips line endings, so each line is re-ended with CRLF; a three-line
                // file gives three CRLFs.
                while ((line = reader.readLine()) != null) {
                    fragmentShaderBody.append(line);
                    fragmentShaderBody.append("\r\n");
                }
            } finally {
                // reader stays null if openRawResource threw, and then there is nothing to close.
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (IOException | Resources.NotFoundException e) {
            // The error is only printed; the method then returns whatever was read, an empty
            // string if the resource could not be opened.
            e.printStackTrace();
        }

        return fragmentShaderBody.toString();
    }

    private void ensureMaxBitmapSize() {
        // Computed once and cached. The limit is the smaller of the decoder's limit and
        // GL_MAX_TEXTURE_SIZE: 4096 and 2048 give 2048.
        if (maxBitmapSize == 0) {
            maxBitmapSize = BitmapDecoder.maxTextureSize(context);
            int[] resArr = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, resArr, 0);
            int eglMaxSize = resArr[0];
            Log.d(TAG, "maxBitmapSize: " + maxBitmapSize + ", EGLMaxSize=" + eglMaxSize);
            maxBitmapSize = Math.min(maxBitmapSize, eglMaxSize);
        }
    }

    /**
     * @param resVertexShader  vertex shader res id
     * @param resFragmentShader fragment shader res ids
     * @return program
     * @see #createProgram
     */
    public int createProgramFromShaders(int resVertexShader, int resFragmentShader) {
        int program = GLES20.glCreateProgram();
        GlUtil.checkGlError("Create program");
        // If no program can be created, it returns -1 before reading any resource.
        if (program == 0) {
            return -1;
        }
        // The probe is freed: createProgram makes the program that is returned.
        GLES20.glDeleteProgram(program);
        // Each source is raw resource text from readRawResource.
        String vertexShaderSource = readRawResource(context, resVertexShader);
        String fragmentShaderSource = readRawResource(context, resFragmentShader);
        return createProgram(vertexShaderSource, fragmentShaderSource);
    }

    /**
     * Creates shader and links:
     * vertex shader and fragment shaders
     *
     * @param vertexCode   vertex code
     * @param fragmentCode fragment code
     * @return program
     */
    public int createProgram(String vertexCode, String fragmentCode) {
        int program = GLES20.glCreateProgram();
        GlUtil.checkGlError("Create program");
        if (program == 0) {
            return -1;
        }
        // Load shaders
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode);

        // Link and check for errors
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The shaders are freed with the program they are attached to.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // If the link failed, delete the program
        if (linkStatus[0] == 0) {
            int[] infoLen = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_INFO_LOG_LENGTH, infoLen, 0);
            if (infoLen[0] > 0) {
                Timber.e(String.format("Error linking program. Message: %s",
                        GLES20.glGetProgramInfoLog(program)));
            }
            GLES20.glDeleteProgram(program);
            program = -1;
        } else {
            GlUtil.checkGlError("Link program");
        }
        return program;
    }


    /**
     * loads resource
     */
    public TextureInfo loadResource(int res) {
        // Sizes of 0 mean the decoded bitmap is used as is, with no scaling.
        return loadResource(res, 0, 0);
    }

    /**
     * @param w target width or 0
     * @param h target height or 0
     * @return loaded texture info
     */
    public TextureInfo loadResource(int res, int w, int h) {
        ensureMaxBitmapSize();
        // Both axes are capped at the same limit; the decoder's sample size is kept for
        // TextureInfo.
        BitmapDecoder.Result result = BitmapDecoder.decodeResource(context, res, maxBitmapSize, maxBitmapSize);
        Bitmap bitmap;
        // Scales only when both sizes are positive: 512 by 0 skips scaling. Filtering is off, so
        // pixels are picked, not blended.
        if (w > 0 && h > 0 && result.bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(result.bitmap, w, h, false);
            // createScaledBitmap can return its input when the size already matches, so the source
            // is recycled only when a new bitmap was made.
            if (bitmap != result.bitmap) {
                result.bitmap.recycle();
            }
        } else {
            bitmap = result.bitmap;
        }
        if (bitmap == null) {
            return null;
        }
        int textureId = uploadTexture(bitmap);
        // uploadTexture signals failure with -1, and the bitmap is still freed.
        if (textureId <= 0) {
            bitmap.recycle();
            return null;
        }
        // The size is read before recycle, because a recycled bitmap can no longer be used; the GL
        // texture holds its own copy of the pixels.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.recycle();
        return new TextureInfo(textureId, width, height, result.sampleSize);
    }

    public TextureInfo loadUri(Uri uri) {
        // load texture from the given uri
        ensureMaxBitmapSize();
        // Same cap as loadResource, but this path has no target-size option.
        BitmapDecoder.Result result = BitmapDecoder.decodeUri(context, uri, maxBitmapSize, maxBitmapSize);
        Bitmap bitmap = result.bitmap;
        if (bitmap == null) {
            return null;
        }
        int textureId = uploadTexture(bitmap);
        if (textureId <= 0) {
            bitmap.recycle();
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.recycle();
        return new TextureInfo(textureId, width, height, result.sampleSize);
    }
}
