package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Paint;

/**
 * Holds drawing levels, pulse-check arrays and paints; every array field starts null.
 */
class CFFTWaveView{
    /** 描画用グラフ計算値 */
    float m_fCalcUpperLevel[];
    /** 描画用グラフ計算値 */
    float m_fCalcLowerLevel[];
    /** パルス検出用配列 */
    float m_fCheckPulse[][];
    /** 計算用ワーク */
    int m_nAWork[][];
    /** 書き込み用文字 */
    char m_char[];
    /** カウント用配列 */
    int m_nACount[];

    /** 計算グラフ描画用ペイント */
    Paint m_CalcPaint[];
}
