/*
 * Gives a dual-SIM interface by looking up slot-indexed methods on TelephonyManager and a
 * GeminiSmsManager class at run time. The test methods only confirm that each lookup succeeds.
 * testDualSimApis runs them in order and stops at the first one that fails; only when all pass
 * does it call prepareDualSimApis, which fills the two slot SIM ids from SimInfo. The getters and
 * sendTextMessage repeat their own lookup on every call and cache no Method, so they work without
 * the tests having run, but the slot SIM ids stay -1 until preparation.
 */
package cn.gallera.dualsim.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.gallera.dualsim.DualSimApis;
import cn.gallera.dualsim.SendFailure;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Dual-SIM access through TelephonyManager methods with a "Gemini" suffix and the GeminiSmsManager
 * class, all reached by reflection. Each call passes the slot index unchanged as its int argument.
 * A reflection failure gives null or -1, or fires a send's sentIntent with a failure code,
 * instead of an exception.
 */
public class DualSimApis_MTK_6573 implements DualSimApis {
/**
 * Used to get the TelephonyManager service in every getter and to read the SimInfo list in
 * prepareDualSimApis.
 */
private Context context;

public DualSimApis_MTK_6573(Context context) {
	super();
	this.context = context;
}

@Override
public void prepareDualSimApis() {
	// -1 means the SIM is not inserted in any slot
	for (SimInfo si: SimInfo.getAllSIMList(context)) {
		if (si.mSlot == -1)
			continue;
		// Only slots 0 and 1 are recorded, and any other slot value is ignored. If two entries
		// report the same slot, the later entry in the list overwrites the earlier one.
		if (si.mSlot == 0)
			mFirstSlotSimId = (int)si.mSimId;
		else if (si.mSlot == 1)
			mSecondSlotSimId = (int)si.mSimId;
	}
}

@Override
public boolean testPrerequist() {
	// There is no shared prerequisite here, so this check always passes and testDualSimApis goes
	// on to the per-method checks.
	return true;
}

@Override
public boolean testSubscriberId() {
	boolean result = true;
	try {
		// Only confirms that TelephonyManager itself declares the method with a single int
		// parameter. The Method is discarded, and getSubscriberId looks it up again.
		// getDeclaredMethod ignores inherited methods, so a declaration only in a superclass would
		// make this return false.
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", 
				new Class[]{Integer.TYPE});
	} catch (SecurityException e) {
		result = false;
	} catch (NoSuchMethodException e) {
		result = false;
	}
	return result;
}

@Override
public boolean testSimState() {
	boolean result = true;
	try {
		// The same existence check as testSubscriberId, for the method that getSimState calls.
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSimStateGemini", 
				new Class[]{Integer.TYPE});
	} catch (SecurityException e) {
		result = false;
	} catch (NoSuchMethodException e) {
		result = false;
	}
	return result;
}

@Override
public boolean testSimSerialNumber() {
	boolean result = true;
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSimSerialNumberGemini", 
				new Class[]{Integer.TYPE});
	} catch (SecurityException e) {
		result = false;
	} catch (NoSuchMethodException e) {
		result = false;
	}
	return result;
}

@Override
public boolean testNetworkOperator() {
	boolean result = true;
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkOperatorGemini", 
				new Class[]{Integer.TYPE});
	} catch (SecurityException e) {
		result = false;
	} catch (NoSuchMethodException e) {
		result = false;
	}
	return result;
}

@Override
public boolean tstNetworkOperatorName() {
	boolean result = true;
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkOperatorNameGemini", 
				new Class[]{Integer.TYPE});
	} catch (SecurityException e) {
		result = false;
	} catch (NoSuchMethodException e) {
		result = false;
	}
	return result;
}

@Override
public boolean testNetworkType() {
	boolean result = true;
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkTypeGemini", 
				new Class[]{Integer.TYPE});
	} catch (SecurityException e) {
		result = false;
	} catch (NoSuchMethodException e) {
		result = false;
	}
	return result;
}

@Override
public boolean testDeviceId() {
	boolean result = true;
	try {
		// Checks the int-parameter method that getDeviceId calls; getLine1Number is checked the
		// same way just below.
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", 
				new Class[]{Integer.TYPE});
	} catch (SecurityException e) {
		result = false;
	} catch (NoSuchMethodException e) {
		result = false;
	}
	return result;
}

@Override
public boolean testLine1Number() {
	boolean result = true;
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getLine1NumberGemini", 
				new Class[]{Integer.TYPE});
	} catch (SecurityException e) {
		result = false;
	} catch (NoSuchMethodException e) {
		result = false;
	}
	return result;
}

@Override
public boolean testSendTextMessage() {
	try {
		// A missing GeminiSmsManager class lands in the outer catch and gives false. The method
		// lookup runs only after the class is found.
		Class<?> fact_class = Class.forName("android.telephony.gemini.GeminiSmsManager");
		Method met_fact = null;
		try {
			// The parameter list must match the reflective call in sendTextMessage exactly, with
			// the int slot fourth, between the text and the two intents.
			met_fact = fact_class.getDeclaredMethod("sendTextMessageGemini", 
					new Class[]{String.class, String.class, String.class, 
					Integer.TYPE, PendingIntent.class, PendingIntent.class});
			return true;
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
	} catch (ClassNotFoundException e1) {
	}
	return false;
}

@Override
public boolean testDualSimApis() {
	boolean bok = false;
	// The && chain stops at the first failing check. getSimOperatorGemini and
	// getSimOperatorNameGemini are not among the checked methods, so getSimOperator and
	// getSimOperatorName can still return null after this passes.
	if (testPrerequist() && 
			testSubscriberId() && 
			testSimState() && 
			testSimSerialNumber() && 
			testNetworkOperator() && 
			tstNetworkOperatorName() && 
			testNetworkType() && 
			testDeviceId() && 
			testLine1Number() && 
			testSendTextMessage()) {
		bok = true;
		// Preparation runs only when every check succeeds; otherwise mFirstSlotSimId and
		// mSecondSlotSimId keep their initial -1.
		prepareDualSimApis();
	}
	return bok;
}

@Override
public String getSubscriberId(int simSlot) {
	String strSubscriberId = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		// A failed lookup (SecurityException, NoSuchMethodException) and a failed call (argument,
		// access or target exception) both leave strSubscriberId null. Callers therefore cannot
		// tell a missing method from a SIM that reports no id.
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", 
				new Class[]{Integer.TYPE});
		try {
			// invoke boxes simSlot into an Integer and unboxes it for the int parameter; the
			// String cast takes whatever the method returns, including null.
			strSubscriberId = (String)met_fact.invoke(tm, simSlot);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return strSubscriberId;
}

@Override
public int getFirstSlotSimId() {
	// Stays -1 until prepareDualSimApis finds a SimInfo entry in slot 0. getSecondSlotSimId
	// follows the same rule for slot 1.
	return mFirstSlotSimId;
}

@Override
public int getSecondSlotSimId() {
	return mSecondSlotSimId;
}

@Override
public boolean needQuerySimIdSperately() {
	// Returns false, whereas DualSimApis_QUALCOMM_HTC returns true. Here the slot SIM ids come
	// from SimInfo during preparation.
	return false;
}

@Override
public String getSimFieldName() {
	// A constant; the Qualcomm/HTC variant returns sim_slot instead.
	return "sim_id";
}

@Override
public String getDeviceId(int simIndex) {
	String strDeviceId = null;
	// getDeviceId and getLine1Number follow the getSubscriberId pattern: simIndex goes straight to
	// the method, and null is returned on any lookup or call failure.
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", 
				new Class[]{Integer.TYPE});
		try {
			strDeviceId = (String)met_fact.invoke(tm, simIndex);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return strDeviceId;
}

@Override
public String getLine1Number(int simIndex) {
	String strLine1Number = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getLine1NumberGemini", 
				new Class[]{Integer.TYPE});
		try {
			strLine1Number = (String)met_fact.invoke(tm, simIndex);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return strLine1Number;
}

@Override
public void sendTextMessage(String destinationAddress, String scAddress,
		String text, PendingIntent sentIntent, PendingIntent deliveryIntent,
		int simIndex) {
	// No exception reaches the caller. A missing class, a missing method or an exception inside
	// the call fires sentIntent with a failure code and the method returns.
	try {
		Class<?> fact_class = Class.forName("android.telephony.gemini.GeminiSmsManager");
		Method met_fact = null;
		try {
			met_fact = fact_class.getDeclaredMethod("sendTextMessageGemini", 
					new Class[]{String.class, String.class, String.class, 
					Integer.TYPE, PendingIntent.class, PendingIntent.class});
			// setAccessible(true) lets invoke reach the method even when it is not public. A
			// SecurityException thrown here is handled like a failed lookup.
			met_fact.setAccessible(true);
		} catch (SecurityException e) {
			SendFailure.report(sentIntent);
			return;
		} catch (NoSuchMethodException e) {
			SendFailure.report(sentIntent);
			return;
		}
		try {
			// The Class object is passed as the receiver, and Method.invoke ignores the receiver
			// for a static method. For an instance method it would throw IllegalArgumentException,
			// which is reported below as a send failure. simIndex sits fourth to match the
			// signature looked up above.
			met_fact.invoke(fact_class, destinationAddress, scAddress, text, 
					simIndex, sentIntent, deliveryIntent);
		} catch (IllegalArgumentException e) {
			SendFailure.report(sentIntent);
		} catch (IllegalAccessException e) {
			SendFailure.report(sentIntent);
		} catch (InvocationTargetException e) {
			SendFailure.report(sentIntent);
		}
	} catch (ClassNotFoundException e1) {
		SendFailure.report(sentIntent);
	}
}

@Override
public int getSimState(int simIndex) {
	// -1 is returned when the lookup or the call fails.
	int isim = -1;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSimStateGemini", 
				new Class[]{Integer.TYPE});
		try {
			isim = (Integer)met_fact.invoke(tm, simIndex);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return isim;
}

@Override
public String getSimOperator(int simIndex) {
	String strOperator = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		// No test method checks for getSimOperatorGemini, so on a device that passed
		// testDualSimApis this can still return null through NoSuchMethodException.
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSimOperatorGemini", 
				new Class[]{Integer.TYPE});
		try {
			strOperator = (String)met_fact.invoke(tm, simIndex);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return strOperator;
}

@Override
public String getSimOperatorName(int simIndex) {
	String strOperatorName = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSimOperatorNameGemini", 
				new Class[]{Integer.TYPE});
		try {
			strOperatorName = (String)met_fact.invoke(tm, simIndex);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return strOperatorName;
}

@Override
public String getSimSerialNumber(int simIndex) {
	String strSerial = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSimSerialNumberGemini", 
				new Class[]{Integer.TYPE});
		try {
			strSerial = (String)met_fact.invoke(tm, simIndex);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return strSerial;
}

@Override
public String getNetworkOperator(int simIndex) {
	String strNetworkOperator = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkOperatorGemini", 
				new Class[]{Integer.TYPE});
		try {
			strNetworkOperator = (String)met_fact.invoke(tm, simIndex);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return strNetworkOperator;
}

@Override
public String getNetworkOperatorName(int simIndex) {
	String strNetworkOperatorName = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkOperatorNameGemini", 
				new Class[]{Integer.TYPE});
		try {
			strNetworkOperatorName = (String)met_fact.invoke(tm, simIndex);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return strNetworkOperatorName;
}

@Override
public int getNetworkType(int simIndex) {
	// -1 marks a failed lookup or call, as in getSimState.
	int iNetworkType = -1;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkTypeGemini", 
				new Class[]{Integer.TYPE});
		try {
			iNetworkType = (Integer)met_fact.invoke(tm, simIndex);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return iNetworkType;
}

/**
 * Ids of the SIMs found in slots 0 and 1, set only by prepareDualSimApis. -1 means no entry was
 * found for that slot or preparation has not run.
 */
private int mFirstSlotSimId = -1, mSecondSlotSimId = -1;
}
