/*
 * Static references to the main activity, tab activities and service, shared across classes; each
 * stays null until some code assigns it.
 */
package jp.gr.java_conf.ensoftware.smp;

class GlobalVariable {
	public static MainActivity m_ma = null;
	public static Tab2Activity m_t2 = null;
	public static Tab3Activity m_t3 = null;
	public static Tab4Activity m_t4 = null;
	public static Tab6Activity m_t6 = null;
	public static Tab7Activity m_t7 = null;
	public static TabPsychoActivity m_tp = null;
	public static SMPService m_sv = null;
}
