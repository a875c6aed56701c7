precision mediump float;
uniform sampler2D u_texture;
varying vec4 v_color;
varying vec2 v_texCoord;

void main() {
    // only the mask's opaque shape writes into the stencil buffer
    vec4 color = texture2D(u_texture, v_texCoord);
    if (color.a < 0.5) {
        discard;
    }
    gl_FragColor = color * vec4(v_color.rgb, 1.0) * v_color.a;
}
