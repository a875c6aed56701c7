precision mediump float;
uniform sampler2D u_texture;
varying vec4 v_color;
varying vec2 v_texCoord;

void main() {
    // textures hold premultiplied alpha: the tint's alpha scales every channel
    gl_FragColor = texture2D(u_texture, v_texCoord) * vec4(v_color.rgb, 1.0) * v_color.a;
}
