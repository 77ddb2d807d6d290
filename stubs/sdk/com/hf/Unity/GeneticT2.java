// Stand-in for the HF module library's frame packer (not served by any registry): [tag1][tag2][length u16 BE][cmd][params].
package com.hf.Unity;

public class GeneticT2 {
    private byte tag1, tag2, cmd;
    private byte[] params = new byte[0];
    private int length;

    public void setTag1(byte tag1) {
        this.tag1 = tag1;
    }

    public void setTag2(byte tag2) {
        this.tag2 = tag2;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] pack() {
        byte[] f = new byte[5 + params.length];
        f[0] = tag1;
        f[1] = tag2;
        f[2] = (byte) (length >> 8);
        f[3] = (byte) length;
        f[4] = cmd;
        System.arraycopy(params, 0, f, 5, params.length);
        return f;
    }
}
