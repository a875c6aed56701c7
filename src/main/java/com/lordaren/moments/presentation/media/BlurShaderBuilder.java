/*
 * Generates GLSL source for a separable Gaussian blur pass as a matched vertex and fragment shader
 * pair. Both builders compute the same normalized one-sided weights and fold neighbouring taps
 * into pairs, so that under linear filtering one texture fetch at a weighted position between two
 * texels replaces two fetches. The vertex shader precomputes up to seven pairs of coordinates,
 * each pair stepping forward and backward along the step given by uTexelWidthOffset and
 * uTexelHeightOffset. The fragment shader reads those coordinates and computes any further pairs
 * itself. Both must be built with the same radius so their blurCoordinates array sizes agree.
 */
package com.lordaren.moments.presentation.media;

import java.util.Locale;

public class BlurShaderBuilder {

    // Builds a Gaussian blur vertex shader; returns null for a radius below 1
    public static String buildVertexShader(int mBlurRadius, float mSigma) {

        if (mBlurRadius < 1) {
            return null;
        }

        // One zero weight past the radius pairs an odd radius's last tap.
        float[] weight = new float[mBlurRadius + 2];
        float sum = 0.0f;
        for (int i = 0; i <= mBlurRadius; ++i) {
            // Gaussian density at distance i; its leading constant cancels in the normalization
            // below. With sigma 1 and radius 1, weight[0] is about 0.3989 and weight[1] about
            // 0.2420, the sum is 0.3989 + 2 × 0.2420 = 0.8829, and normalizing gives 0.4518 and
            // 0.2741.
            weight[i] = (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(mSigma, 2.0)))
                    * (Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(mSigma, 2.0)))));

            if (0 == i) {
                sum += weight[i];
            } else {
                sum += 2.0 * weight[i]; //0到mBlurRadius，乘以2补上-mBlurRadius到-1就是全部
            }

        }

        //归一化
        for (int i = 0; i <= mBlurRadius; ++i) {
            weight[i] /= sum;
        }

        // Number of tap pairs: the radius halved and rounded up, capped at 7 so at most 15
        // coordinates travel as varyings. Radius 5 gives 2 + 1 = 3 pairs covering taps (1,2),
        // (3,4) and (5,6), where weight[6] is the zero padding; radius 20 gives 10, cut to 7.
        int sampleCount = Math.min(mBlurRadius / 2 + mBlurRadius % 2, 7);

        float[] offsets = new float[sampleCount];

        // each pair of neighbouring weights is merged into one weighted sampling offset
        for (int i = 0; i < sampleCount; ++i) {


            int first = i * 2 + 1;
            int second = i * 2 + 2;
            float early = weight[first], later = weight[second];

            // Weight-averaged position of the two taps. For the last pair of an odd radius the
            // later weight is zero, so the offset is the tap itself, e.g. (5 × w5 + 6 × 0) / w5 =
            // 5.
            offsets[i] = (first * early + second * later) / (early + later);

        }

        // Locale.US keeps a period as the decimal separator in the %f values, which GLSL needs
        // whatever the device locale is.
        Locale locale = Locale.US;
        StringBuilder sb = new StringBuilder();
        // The varying array holds the centre plus one forward and one backward coordinate per
        // pair, and the fragment shader must declare the same size.
        sb.append(String.format(locale,
                "uniform mat4 uTransformM;\n" +
                        "\runiform float uTexelWidthOffset;\n" +
                        "\runiform float uTexelHeightOffset;\n" +
                        "\rattribute vec2 aPosition;\n" +
                        "\rattribute vec2 aTexCoords;\n" +
                        "\r\n" +
                        "\rvarying vec2 blurCoordinates[%d];\n" +
                        "\r\n" +
                        "\rvoid main() {\n" +
                        "\r\tgl_Position =  vec4(aPosition, 0.0, 1.0);\n" +
                        "\r\tvec2 texCoords = (uTransformM  * vec4(aTexCoords, 0.0, 1.0)).xy;\n" +
                        "\r\n\r"
                , sampleCount * 2 + 1));

        sb.append(
                "\tvec2 singleStepOffset = vec2(uTexelWidthOffset, uTexelHeightOffset);\n\r");

        sb.append(
                "\tblurCoordinates[0] = texCoords.xy;\n\r");

        for (int i = 0; i < sampleCount; ++i) {

            final int mul1 = i * 2 + 1;
            final int mul2 = i * 2 + 2;


            // Odd indices step forward and even indices step backward by the same pair offset, the
            // layout the fragment shader's weighted reads assume.
            sb.append(String.format(locale,
                    "\tblurCoordinates[%d] = texCoords.xy + singleStepOffset * %f;\n\r" +
                            "\tblurCoordinates[%d] = texCoords.xy - singleStepOffset * %f;\n\r"
                    , mul1, offsets[i], mul2, offsets[i]));
        }

        sb.append("}\n\r");

        return sb.toString();
    }

    // Builds the matching Gaussian blur fragment shader; a radius below 1 is treated as 1
    public static String buildFragmentShader(int mBlurRadius, float mSigma, boolean isOESTexture) {
        if (mBlurRadius < 1) {
            mBlurRadius = 1;
        }

        // as in buildVertexShader, a zero weight past the radius pairs an odd radius's last tap
        float[] weight = new float[mBlurRadius + 2];
        float sum = 0.0f;
        for (int i = 0; i <= mBlurRadius; ++i) {
            weight[i] = (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(mSigma, 2.0)))
                    * (Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(mSigma, 2.0)))));

            if (0 == i) {
                sum += weight[i];
            } else {
                sum += 2.0 * weight[i]; //0到mBlurRadius，乘以2补上-mBlurRadius到-1就是全部
            }

        }

        //归一化
        for (int i = 0; i <= mBlurRadius; ++i) {
            weight[i] /= sum;
        }

        // Same pair count as in the vertex shader but uncapped, so pairs past the seventh can be
        // handled below.
        final int optimizedCount = mBlurRadius / 2 + mBlurRadius % 2;
        final boolean hasOptimize = optimizedCount > 7;

        // at most 7 sample pairs are passed from the vertex shader, the rest are computed here
        final int optimizeVSCount = hasOptimize ? 7 : optimizedCount;

        StringBuilder sb = new StringBuilder();
        Locale locale = Locale.US;

        String extensionStr = "";
        // The extension directive has to precede the other declarations, so it is appended before
        // the uniforms.
        if (isOESTexture) {
            extensionStr = "#extension GL_OES_EGL_image_external : require\n\r" +
                    "\n\r";
        }
        sb.append(extensionStr);

        sb.append(String.format(locale,
                "uniform %s inputImageTexture;\n" +
                        "\runiform highp float uTexelWidthOffset;\n" +
                        "\runiform highp float uTexelHeightOffset;\n" +
                        "\r\n" +
                        "\rvarying highp vec2 blurCoordinates[%d];\n" +
                        "\r\n" +
                        "\rvoid main() {\n" +
                        "\r\tlowp vec4 sum = vec4(0.0);\n\r"
                , isOESTexture ? "samplerExternalOES" : "sampler2D", optimizeVSCount * 2 + 1));

        sb.append(String.format(locale,
                "\tsum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n\r"
                , weight[0]));  //entry 0

        for (int i = 0; i < optimizeVSCount; ++i) {

            final int mul1 = i * 2 + 1;
            final int mul2 = i * 2 + 2;
            // Each pair's combined weight is applied on both sides, so with normalized weights the
            // centre read plus all pair reads add up to a total weight of 1.
            final float weightSum = weight[mul1] + weight[mul2];

            sb.append(String.format(locale,
                    "\tsum += texture2D(inputImageTexture, blurCoordinates[%1$d]) * %2$f;\n\r"
                    , mul1, weightSum));

            sb.append(String.format(locale,
                    "\tsum += texture2D(inputImageTexture, blurCoordinates[%1$d]) * %2$f;\n\r"
                    , mul2, weightSum));
        }

        // With radius 20, pairs 7 to 9 cover taps 15 to 20, and their coordinates are computed
        // here from the centre coordinate because only seven pairs arrive from the vertex shader.
        if (hasOptimize) {
            sb.append("\thighp vec2 singleStepOffset = vec2(uTexelWidthOffset, uTexelHeightOffset);\n\r");
            for (int i = 7; i < optimizedCount; ++i) {

                final int mul1 = i * 2 + 1;
                final int mul2 = i * 2 + 2;

                final float subW1 = weight[mul1];
                final float subW2 = weight[mul2];

                final float wSum = subW1 + subW2;
                final float oFetch = (mul1 * subW1 + mul2 * subW2) / wSum;

                sb.append(String.format(locale,
                        "\tsum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * %1$f) * %2$f;\n\r"
                        , oFetch, wSum));

                sb.append(String.format(locale,
                        "\tsum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * %1$f) * %2$f;\n\r"
                        , oFetch, wSum));

            }
        }

        sb.append("\tgl_FragColor = sum;\n\r" +
                "}\n\r");

        return sb.toString();
    }
}
