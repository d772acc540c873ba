/*
 * Plain field holder for one registered person: identity strings, birth date and age,
 * integer-coded lifestyle answers, five positions matching the PeakPosData entries, body
 * measurements, a caution text and a distance.
 */
package jp.gr.java_conf.ensoftware.smp;

public class RegistData {//登録データ一件分の中身
	public String RegistID;
	public String RegistName;
	public String Password;

	public int	nYear;
	public int	nMonth;
	public int	nDay;
	public int	nAge;

	public int	nSports;
	public int	nSex;	
	public int	nSake;		
	public int nPaceMaker;

	public int nTabacco;
	public int nNoOfTabaco;
	public int nYearOfTabaco;
	public int	nAntihypertensive;

	public float	fBPos;
	public float	fCPos;
	public float	fDPos;
	public float	fEPos;

	public float	fFPos;
	public float	fHeight;
	public float	fWeight;
	public float	fLength;

	public String	Caution;
	public float	fDistance;
}
