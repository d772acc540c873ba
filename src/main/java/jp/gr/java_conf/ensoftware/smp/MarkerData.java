/*
 * Plain holder that pairs a marker number with its comment text.
 */
package jp.gr.java_conf.ensoftware.smp;

public class MarkerData {
    public String Comment;
    public int nNo;

    public MarkerData() {
    }
}
