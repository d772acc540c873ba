/*
 * Holds a 16-byte AES key and the encrypted form of one 16-byte block, so that a later reply can
 * be compared with it. SetCommonKey must run before SetEncrypt. If it has not run, m_encrypt stays
 * null and CheckByteArray returns false for any reply.
 */
package jp.gr.java_conf.ensoftware.smp;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//-------------------------------------------------------------------
//		AES暗号化クラス（認証用）
//		AES-128で1ブロック(16バイト)をパディングなしで暗号化する
//-------------------------------------------------------------------
public class AESObj
{
	//-----メンバ変数-----
	byte[]			m_encrypt;			// 暗号化結果（暗号化できないときは null）
	SecretKeySpec	m_CommonKey;		// 共通鍵（16バイトでないときは null）

	//-------------------------------------------------------------------
	//		void SetCommonKey()
	//		共通鍵を設定する　16バイト以外の鍵は受け取るだけで使えない
	//-------------------------------------------------------------------
	void SetCommonKey(byte[] key)
	{
		// Clearing the field first means a key of the wrong length also throws away any key set
		// earlier, so an old key is never left in use.
		m_CommonKey = null;
		if(key != null && key.length == 16){
			m_CommonKey = new SecretKeySpec(key, "AES");
		}
	}

	//-------------------------------------------------------------------
	//		void MakeRandKey()
	//		乱数で鍵を作る
	//-------------------------------------------------------------------
	void MakeRandKey(byte[] key)
	{
		new SecureRandom().nextBytes(key);
	}

	//-------------------------------------------------------------------
	//		void SetEncrypt()
	//		key(16バイト)を共通鍵で暗号化して m_encrypt に格納する
	//		共通鍵がないときや失敗したときは m_encrypt は null（照合は必ず失敗）
	//-------------------------------------------------------------------
	void SetEncrypt(byte[] key)
	{
		m_encrypt = null;
		if(m_CommonKey == null) return;
		try{
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, m_CommonKey);
			// With NoPadding the input length must be a multiple of the 16-byte block size. Any
			// other length throws and falls into the catch, which leaves m_encrypt null.
			m_encrypt = cipher.doFinal(key);
		}catch(Exception e){
			m_encrypt = null;
		}
	}

	//-------------------------------------------------------------------
	//		boolean CheckByteArray()
	//		2つの配列が一致するか　どちらかが null なら false
	//-------------------------------------------------------------------
	boolean CheckByteArray(byte[] a, byte[] b)
	{
		if(a == null || b == null) return false;
		return Arrays.equals(a, b);
	}
}
