/*
 * Answers per-SIM telephony queries and sends SMS for one dual-SIM scheme. Each query reaches a
 * getDefault(int) factory on TelephonyManager through reflection and calls the ordinary
 * TelephonyManager getter on the object it returns. Every query repeats the same load, lookup,
 * invoke and cast sequence, and turns any caught reflection failure into a default result instead
 * of throwing: null for strings, -1 for the int queries. Sending goes through a six-argument
 * sendTextMessage declared on SmsManager whose last argument is the int subId, and each failure it
 * catches is passed to SendFailure.report with sentIntent. testDualSimApis accepts the class only
 * when testPrerequist and testSendTextMessage both find their reflected methods.
 */
package cn.gallera.dualsim.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.gallera.dualsim.DualSimApis;
import cn.gallera.dualsim.SendFailure;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DualSimApis_Spreadtrum_1 implements DualSimApis {
	private Context context;

	public DualSimApis_Spreadtrum_1(Context context) {
		this.context = context;
	}

	@Override
	public String getDeviceId(int subId) {
		// Stays null when any caught reflection step fails, so a null result can mean either a
		// failed lookup or a manager that had no id to give.
		String deviceId = null;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			// Loading by name turns the per-SIM factory search into checked reflection exceptions,
			// which the catch list below absorbs silently.
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			// getDeclaredMethod matches only a method declared on TelephonyManager itself with
			// exactly one int parameter; on a device without it NoSuchMethodException is caught
			// and null is returned. setAccessible lets a non-public declaration be called.
			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);

			// For a static getDefault the receiver argument is ignored by Method.invoke; subId is
			// boxed to Integer here and unboxed to match the int parameter.
			Object object = getDefaultMethod.invoke(telephonyManagerClass, subId);

			// The returned object is cast to TelephonyManager and taken to be bound to subId, so
			// the plain no-argument getter answers for that SIM.
			deviceId = ((TelephonyManager) object).getDeviceId();
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return deviceId;

	}

	@Override
	public int getFirstSlotSimId() {
		// Slots are numbered from 0 in this scheme; getSecondSlotSimId returns 1.
		return 0;
	}

	@Override
	public String getLine1Number(int subId) {
		// Same lookup as getDeviceId; null if any reflection step fails.
		String number = null;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);

			Object object = getDefaultMethod.invoke(telephonyManagerClass, subId);

			number = ((TelephonyManager) object).getLine1Number();
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return number;
	}

	@Override
	public String getNetworkOperator(int subId) {
		// Null when the reflection lookup fails, otherwise whatever getNetworkOperator returns for
		// that SIM.
		String networkOperator = null;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);

			Object object = getDefaultMethod.invoke(telephonyManagerClass, subId);

			networkOperator = ((TelephonyManager) object).getNetworkOperator();
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return networkOperator;
	}

	@Override
	public String getNetworkOperatorName(int subId) {
		// Null on any caught reflection failure.
		String operatorName = null;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);

			Object object = getDefaultMethod.invoke(telephonyManagerClass, subId);

			operatorName = ((TelephonyManager) object).getNetworkOperatorName();
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return operatorName;
	}

	@Override
	public int getNetworkType(int subId) {
		// -1 is returned when the reflection lookup fails; a value from the getter itself is
		// passed through unchanged.
		int type = -1;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);

			Object object = getDefaultMethod.invoke(telephonyManagerClass, subId);

			type = ((TelephonyManager) object).getNetworkType();
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return type;
	}

	@Override
	public int getSecondSlotSimId() {
		return 1;
	}

	@Override
	public String getSimFieldName() {
		// Unlike DualSimApis_Spreadtrum_2, which reports phone_id, this class names the SIM field
		// sub_id.
		return "sub_id";
	}

	@Override
	public String getSimOperator(int subId) {
		// Null on any caught reflection failure, otherwise the SIM's operator code as the getter
		// reports it.
		String operator = null;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);

			Object object = getDefaultMethod.invoke(telephonyManagerClass, subId);

			operator = ((TelephonyManager) object).getSimOperator();
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return operator;
	}

	@Override
	public String getSimOperatorName(int subId) {
		// Null on any caught reflection failure.
		String name = null;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);

			Object object = getDefaultMethod.invoke(telephonyManagerClass, subId);

			name = ((TelephonyManager) object).getSimOperatorName();
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return name;
	}

	@Override
	public String getSimSerialNumber(int subId) {
		// Null on any caught reflection failure, and also whenever the getter has no serial to
		// return.
		String serialNumber = null;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);

			Object object = getDefaultMethod.invoke(telephonyManagerClass, subId);

			serialNumber = ((TelephonyManager) object).getSimSerialNumber();
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return serialNumber;
	}

	@Override
	public int getSimState(int subId) {
		// -1 on reflection failure, which stays apart from the TelephonyManager SIM_STATE
		// constants, as those start at 0.
		int state = -1;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);

			Object object = getDefaultMethod.invoke(telephonyManagerClass, subId);

			state = ((TelephonyManager) object).getSimState();
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return state;
	}

	@Override
	public String getSubscriberId(int subId) {
		// Null on any caught reflection failure.
		String subscriberId = null;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);

			Object object = getDefaultMethod.invoke(telephonyManagerClass, subId);

			subscriberId = ((TelephonyManager) object).getSubscriberId();
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return subscriberId;

	}

	@Override
	public boolean needQuerySimIdSperately() {
		return false;
	}

	/**
	 * No setup is needed here; testDualSimApis still calls this after all probes pass.
	 */
	@Override
	public void prepareDualSimApis() {
	}

	@Override
	public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int subId) {
		// One default SmsManager serves both SIMs; the SIM is picked by the trailing subId
		// argument of the reflected method, not by the manager instance.
		SmsManager smsManager = SmsManager.getDefault();

		Method sendTextMessageMethod = null;
		try {
			// Matches only a method declared on SmsManager itself with exactly these six parameter
			// types in this order; an inherited or differently typed variant is not found.
			sendTextMessageMethod = SmsManager.class.getDeclaredMethod("sendTextMessage", new Class[] { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, int.class });

			sendTextMessageMethod.setAccessible(true);
		} catch (SecurityException e) {
			// The return is required: without a method handle the invoke below cannot run. The
			// caller still learns of the failure through sentIntent.
			SendFailure.report(sentIntent);
			return;
		} catch (NoSuchMethodException e) {
			SendFailure.report(sentIntent);
			return;
		}

		try {
			// Any exception thrown inside the invoked method arrives wrapped in
			// InvocationTargetException and fires sentIntent with a failure code, so the caller
			// learns of a failed send.
			sendTextMessageMethod.invoke(smsManager, destinationAddress, scAddress, text, sentIntent, deliveryIntent, subId);
		} catch (IllegalArgumentException e) {
			// Raised when the arguments do not fit the reflected parameter types.
			SendFailure.report(sentIntent);
		} catch (IllegalAccessException e) {
			SendFailure.report(sentIntent);
		} catch (InvocationTargetException e) {
			SendFailure.report(sentIntent);
		}
	}

	@Override
	public boolean testDeviceId() {
		// Reports success without probing; the device id query relies only on the getDefault(int)
		// lookup that testPrerequist checks.
		return true;
	}

	@Override
	public boolean testDualSimApis() {
		boolean result = false;

		// The && chain short-circuits left to right, so if testPrerequist or testSendTextMessage
		// returns false, no later probe runs and prepareDualSimApis is skipped. Every probe after
		// those two returns true in this class.
		if (testPrerequist() && testSendTextMessage() && testSubscriberId() && testSimState() && testSimSerialNumber() && testNetworkOperator() && tstNetworkOperatorName() && testNetworkType() && testDeviceId() && testLine1Number()) {
			prepareDualSimApis();

			result = true;
		}

		return result;
	}

	@Override
	public boolean testLine1Number() {
		return true;
	}

	@Override
	public boolean testNetworkOperator() {
		return true;
	}

	@Override
	public boolean testNetworkType() {
		return true;
	}

	@Override
	public boolean testPrerequist() {
		// Performs the same class and getDefault(int) lookup every query uses but never invokes
		// it, so true does not mean a SIM is present in either slot.
		boolean result = true;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);
		} catch (ClassNotFoundException e) {
			result = false;
		} catch (SecurityException e) {
			result = false;
		} catch (NoSuchMethodException e) {
			result = false;
		}

		return result;
	}

	@Override
	public boolean testSendTextMessage() {
		boolean result = true;

		try {
			// Mirrors the lookup in sendTextMessage but skips setAccessible; true means only that
			// the six-parameter method is declared, not that invoking it will succeed.
			SmsManager.class.getDeclaredMethod("sendTextMessage", new Class[] { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, int.class });
		} catch (SecurityException e) {
			result = false;
		} catch (NoSuchMethodException e) {
			result = false;
		}

		return result;
	}

	@Override
	public boolean testSimSerialNumber() {
		return true;
	}

	@Override
	public boolean testSimState() {
		return true;
	}

	@Override
	public boolean testSubscriberId() {

		return true;
	}

	@Override
	public boolean tstNetworkOperatorName() {
		return true;
	}

}
