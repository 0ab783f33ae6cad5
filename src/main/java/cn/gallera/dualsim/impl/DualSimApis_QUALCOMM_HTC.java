/*
 * Gives a dual-SIM interface on a TelephonyManager and SmsManager that declare *Ext and getIcc*
 * methods taking an int id, all reached by reflection. testDualSimApis requires every check to
 * pass, starting with the two default phone-type getters, and then calls prepareDualSimApis, which
 * stores those phone types as mainSimId and subSimId. Each getter and sendTextMessage maps slot 0
 * to mainSimId and any other slot to subSimId, then passes that id, not the slot, to the method.
 * Failures give null, -1 or a failure report on sentIntent instead of an exception.
 */
package cn.gallera.dualsim.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.gallera.dualsim.DualSimApis;
import cn.gallera.dualsim.SendFailure;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Each getter looks up its method again on every call. Nothing reflected is cached; only the two
 * ids are kept between calls.
 */
public class DualSimApis_QUALCOMM_HTC implements DualSimApis {
/**
 * Used to get the TelephonyManager service in every getter and in the two phone-type lookups.
 */
private Context context;

public DualSimApis_QUALCOMM_HTC(Context context) {
	super();
	this.context = context;
}

@Override
public void prepareDualSimApis() {
	// Both lookups return -1 on any failure. After a failed lookup, every later call for that side
	// passes -1 as the id.
	mainSimId = getMainPhoneType(context);
	subSimId = getSubPhoneType(context);
}

/**
 * Calls the no-argument getDefMainPhoneType and unboxes the Integer result into ret, which stays
 * -1 when the lookup or the call fails. getSubPhoneType below does the same with
 * getDefSubPhoneType.
 */
private int getMainPhoneType(Context context) {
	int ret = -1;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getDefMainPhoneType", 
				new Class[]{});
		try {
			ret = (Integer)met_fact.invoke(tm, new Object[]{});
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return ret;
}

private int getSubPhoneType(Context context) {
	int ret = -1;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getDefSubPhoneType", 
				new Class[]{});
		try {
			ret = (Integer)met_fact.invoke(tm, new Object[]{});
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return ret;
}

@Override
public boolean testPrerequist() {
	boolean ret = true;
	try {
		// Both lookups share one try. If getDefMainPhoneType is missing, the second lookup never
		// runs, and a missing method on either side gives false.
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getDefMainPhoneType", 
				new Class[]{});
		met_fact = TelephonyManager.class.getDeclaredMethod("getDefSubPhoneType", 
				new Class[]{});
	} catch (SecurityException e) {
		ret = false;
	} catch (NoSuchMethodException e) {
		ret = false;
	}
	return ret;
}

@Override
public boolean testSubscriberId() {
	boolean result = true;
	try {
		// An existence check only; getSubscriberId repeats the lookup with the mapped id.
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSubscriberIdExt", 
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
		// The state and serial checks look for getIccState and getIccSerialNumber, the names that
		// getSimState and getSimSerialNumber call.
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getIccState", 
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
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getIccSerialNumber", 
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
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkOperatorExt", 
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
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkOperatorNameExt", 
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
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkTypeExt", 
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
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getDeviceIdExt", 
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
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getLine1NumberExt", 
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
		// The signature has the int id last, after a Bundle, matching the arguments that
		// sendTextMessage passes.
		Method met_fact = SmsManager.class.getDeclaredMethod("sendTextMessageExt", 
				new Class[]{String.class, String.class, String.class, PendingIntent.class,
				PendingIntent.class, Bundle.class, Integer.TYPE});
	} catch (SecurityException e) {
		return false;
	} catch (NoSuchMethodException e) {
		return false;
	}
	return true;
}

@Override
public boolean testDualSimApis() {
	boolean bok = false;
	// Stops at the first failing check. getSimOperatorExt and getSimOperatorNameExt are not
	// checked, so getSimOperator and getSimOperatorName can return null even after this passes.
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
		// Runs only on success; otherwise mainSimId and subSimId stay -1, and every getter passes
		// -1 to the method.
		prepareDualSimApis();
	}
	return bok;
}

@Override
public String getSubscriberId(int simSlot) {
	// For example, simSlot 0 uses mainSimId and simSlot 1 uses subSimId. Any other value, such as
	// 2 or -1, also uses subSimId, since only 0 is tested.
	int simId = simSlot == 0 ? mainSimId : subSimId;
	String strSubscriberId = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSubscriberIdExt", 
				new Class[]{Integer.TYPE});
		try {
			// A failed lookup or call leaves null, which cannot be told apart from a null returned
			// by the method itself.
			strSubscriberId = (String)met_fact.invoke(tm, simId);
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
	// Fixed at 1 and 2, independent of mainSimId and subSimId. The MTK variant returns SimInfo ids
	// instead.
	return 1;
}

@Override
public int getSecondSlotSimId() {
	return 2;
}

@Override
public boolean needQuerySimIdSperately() {
	// Returns true, unlike the MTK variant's false. getSimFieldName below likewise differs, giving
	// sim_slot instead of sim_id.
	return true;
}

@Override
public String getSimFieldName() {
	return "sim_slot";
}

// phone types of the main and sub SIM, resolved in prepareDualSimApis()
private int mainSimId = -1;
private int subSimId = -1;

@Override
public String getDeviceId(int simIndex) {
	// Uses the same slot mapping as getSubscriberId. Before preparation both ids are -1, so slot 0
	// and slot 1 send the same id.
	int simId = simIndex == 0 ? mainSimId : subSimId;
	String strDeviceId = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getDeviceIdExt", 
				new Class[]{Integer.TYPE});
		try {
			strDeviceId = (String)met_fact.invoke(tm, simId);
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
	int simId = simIndex == 0 ? mainSimId : subSimId;
	String strLine1Number = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getLine1NumberExt", 
				new Class[]{Integer.TYPE});
		try {
			strLine1Number = (String)met_fact.invoke(tm, simId);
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
public String getNetworkOperator(int simIndex) {
	int simId = simIndex == 0 ? mainSimId : subSimId;
	String strNetworkOperator = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkOperatorExt", 
				new Class[]{Integer.TYPE});
		try {
			strNetworkOperator = (String)met_fact.invoke(tm, simId);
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
	int simId = simIndex == 0 ? mainSimId : subSimId;
	String strNetworkOperatorName = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkOperatorNameExt", 
				new Class[]{Integer.TYPE});
		try {
			strNetworkOperatorName = (String)met_fact.invoke(tm, simId);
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
	int simId = simIndex == 0 ? mainSimId : subSimId;
	// -1 is returned when the lookup or the call fails.
	int iNetworkType = -1;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getNetworkTypeExt", 
				new Class[]{Integer.TYPE});
		try {
			iNetworkType = (Integer)met_fact.invoke(tm, simId);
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
 * The slot is mapped as in the getters, and null is passed for the Bundle argument. Only an
 * IllegalArgumentException is printed. Every failure fires sentIntent with a failure code.
 */
@Override
public void sendTextMessage(String destinationAddress, String scAddress,
		String text, PendingIntent sentIntent, PendingIntent deliveryIntent,
		int simIndex) {
	int simId = simIndex == 0 ? mainSimId : subSimId;
	Method met_fact = null;
	// The method is invoked on this default instance, so the receiver is a real SmsManager, unlike
	// the Class receiver in the MTK variant.
	SmsManager sm = SmsManager.getDefault();
	try {
		met_fact = SmsManager.class.getDeclaredMethod("sendTextMessageExt", 
				new Class[]{String.class, String.class, String.class, 
				PendingIntent.class, PendingIntent.class, Bundle.class, Integer.TYPE});
		// setAccessible(true) lets invoke reach a non-public method. A SecurityException thrown
		// here counts as a failed lookup.
		met_fact.setAccessible(true);
	} catch (SecurityException e) {
		SendFailure.report(sentIntent);
		return;
	} catch (NoSuchMethodException e) {
		SendFailure.report(sentIntent);
		return;
	}
	try {
		// Arguments follow the looked-up order: three strings, the two intents, the null Bundle,
		// then the mapped id, which invoke boxes and unboxes for the int parameter.
		met_fact.invoke(sm, 
				destinationAddress, 
				scAddress, 
				text, 
				sentIntent, 
				deliveryIntent, 
				null, 
				simId);
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
		SendFailure.report(sentIntent);
	} catch (IllegalAccessException e) {
		SendFailure.report(sentIntent);
	} catch (InvocationTargetException e) {
		SendFailure.report(sentIntent);
	}
}

@Override
public int getSimState(int simIndex) {
	// getIccState receives the mapped id, not the slot. -1 is returned on any lookup or call
	// failure.
	int simId = simIndex == 0 ? mainSimId : subSimId;
	int isim = -1;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getIccState", 
				new Class[]{Integer.TYPE});
		try {
			isim = (Integer)met_fact.invoke(tm, simId);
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
	// getSimOperatorExt is not among the methods that testDualSimApis checks, so this can return
	// null on a device that passed the tests.
	int simId = simIndex == 0 ? mainSimId : subSimId;
	String strOperator = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSimOperatorExt", 
				new Class[]{Integer.TYPE});
		try {
			strOperator = (String)met_fact.invoke(tm, simId);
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
	int simId = simIndex == 0 ? mainSimId : subSimId;
	String strOperatorName = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getSimOperatorNameExt", 
				new Class[]{Integer.TYPE});
		try {
			strOperatorName = (String)met_fact.invoke(tm, simId);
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
	// Calls getIccSerialNumber with the mapped id and returns null on any failure.
	int simId = simIndex == 0 ? mainSimId : subSimId;
	String strSerial = null;
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		Method met_fact = TelephonyManager.class.getDeclaredMethod("getIccSerialNumber", 
				new Class[]{Integer.TYPE});
		try {
			strSerial = (String)met_fact.invoke(tm, simId);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	} catch (SecurityException e) {
	} catch (NoSuchMethodException e) {
	}
	return strSerial;
}

}
