/*
 * Answers per-SIM telephony queries by reaching a getDefault(int) factory on TelephonyManager
 * through reflection, calling the plain getter on the instance it returns, and falling back to
 * null or -1 when any caught reflection step fails. SMS goes a different path: a reflected
 * SmsManager.getDefault(int) yields a per-subscription manager, and the public five-argument
 * sendTextMessage is called on it. Send failures reach the caller only through SendFailure.report
 * on sentIntent, never as a thrown exception. testDualSimApis accepts the class only if
 * testPrerequist finds the TelephonyManager factory and testSendTextMessage finds the SmsManager
 * factory; the other probes return true without checking.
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

public class DualSimApis_Spreadtrum_2 implements DualSimApis {
	private Context context;

	public DualSimApis_Spreadtrum_2(Context context) {
		this.context = context;
	}

	@Override
	public String getDeviceId(int subId) {
		// Stays null when any caught reflection step fails, so a null result can mean either a
		// failed lookup or a manager with no id.
		String deviceId = null;
		try {
			Class<?> telephonyManagerClass;
			Method getDefaultMethod = null;
			// Loading by name turns the factory search into checked reflection exceptions that the
			// catch list below absorbs.
			telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

			// Matches only a method declared on TelephonyManager itself taking exactly one int; a
			// missing one throws NoSuchMethodException, caught here, leaving null. setAccessible
			// allows a non-public declaration to be invoked.
			getDefaultMethod = telephonyManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
			getDefaultMethod.setAccessible(true);

			// For a static getDefault the receiver argument is ignored; subId is boxed and unboxed
			// to fit the int parameter.
			Object object = getDefaultMethod.invoke(telephonyManagerClass, subId);

			// The result is cast to TelephonyManager and treated as bound to subId, so the
			// no-argument getter answers for that SIM.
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
		// Slots are numbered from 0; getSecondSlotSimId returns 1.
		return 0;
	}

	@Override
	public String getLine1Number(int subId) {
		// Same reflection path as getDeviceId; null if any step fails.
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
		// Null on a caught reflection failure, otherwise the getter's value for that SIM.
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
		// -1 marks a failed reflection lookup; the getter's own result passes through unchanged.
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
		// Unlike DualSimApis_Spreadtrum_1, which reports sub_id, this class names the SIM field
		// phone_id.
		return "phone_id";
	}

	@Override
	public String getSimOperator(int subId) {
		// Null on any caught reflection failure.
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
		// Null on a caught reflection failure, and also when the getter has no serial to return.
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
	 * Nothing to set up; testDualSimApis calls this only after every probe passes.
	 */
	@Override
	public void prepareDualSimApis() {
	}

	@Override
	public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int subId) {
		// No failure reaches the caller as an exception, from a missing class through to a failing
		// call. Each one fires sentIntent with a failure code, which tells a dropped message from
		// a sent one.
		try {
			/* 如果没有发送Api可用，就抛出个ClassNotFoundException */
			Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");

			// The lookup must succeed before the inner try runs, because that try both invokes the
			// factory and sends; when the lookup fails, no send is attempted.
			Method getDefaultMethod = null;
			try {
				/*
				 * 如果Api存在就找到(参数是实际参数类型，必须要对应才找得到所需要的方法)，否则抛出NoSuchMethodException
				 */
				getDefaultMethod = smsManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
				// setAccessible lets a non-public getDefault(int) be invoked; a SecurityException
				// from the lookup or from this call is caught at the middle level.
				getDefaultMethod.setAccessible(true);
				// The public five-argument SmsManager.sendTextMessage throws
				// IllegalArgumentException on an empty destination or text. The catch below fails
				// such a message to its sentIntent, and no exception reaches the caller.
				try {
					/*
					 * 如果该方法可以调用,则invoke,否则抛出IllegalArgumentException/
					 * IllegalAccessException/InvocationTargetException
					 */
					Object object = getDefaultMethod.invoke(smsManagerClass, subId);

					((SmsManager) object).sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
				} catch (IllegalArgumentException e) {
					// Also raised by invoke when the receiver or subId does not fit the reflected
					// method.
					SendFailure.report(sentIntent);
				} catch (IllegalAccessException e) {
					SendFailure.report(sentIntent);
				} catch (InvocationTargetException e) {
					// An exception thrown inside getDefault(int) arrives wrapped here, and the
					// send never runs because it follows the invoke in the same try.
					SendFailure.report(sentIntent);
				}
			} catch (SecurityException e) {
				// Failing to find or open getDefault(int) leaves no per-SIM SmsManager, so the
				// message is failed before any send.
				SendFailure.report(sentIntent);
			} catch (NoSuchMethodException e) {
				// The device declares no SmsManager.getDefault taking exactly one int.
				SendFailure.report(sentIntent);
			}
		} catch (ClassNotFoundException e) {
			// Reached only when SmsManager cannot be loaded by name, before any nested step has
			// run.
			SendFailure.report(sentIntent);
		}
	}

	@Override
	public boolean testDeviceId() {
		// Reports success without probing; the device id query depends only on the lookup
		// testPrerequist checks.
		return true;
	}

	@Override
	public boolean testDualSimApis() {
		boolean result = false;

		// The && chain short-circuits left to right: testPrerequist runs first, and if it or
		// testSendTextMessage fails, nothing after it runs and prepareDualSimApis is skipped. The
		// remaining probes always return true here.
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
		// Checks the same class and getDefault(int) lookup every query uses without invoking it,
		// so true does not mean a SIM sits in either slot.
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
		// Repeats the class load and getDefault(int) lookup from sendTextMessage, including
		// setAccessible, but never invokes it; true means the factory exists, not that a send will
		// succeed.
		boolean result = true;
		try {
			Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");

			Method getDefaultMethod = null;
			try {
				getDefaultMethod = smsManagerClass.getDeclaredMethod("getDefault", new Class[] { int.class });
				getDefaultMethod.setAccessible(true);
			} catch (SecurityException e) {
				result = false;
			} catch (NoSuchMethodException e) {
				result = false;
			}
		} catch (ClassNotFoundException e) {
			// SmsManager could not be loaded, so the nested lookup never ran.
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
