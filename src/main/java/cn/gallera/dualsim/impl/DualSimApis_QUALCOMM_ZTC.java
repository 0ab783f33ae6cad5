/*
 * Implements the DualSimApis contract by resolving android.telephony.MSimTelephonyManager or
 * MSimSmsManager with Class.forName on every call. Each per-slot getter fetches the instance
 * returned by getDefault and invokes the matching method with the slot id as its single int
 * argument. Any caught reflection failure becomes null, or -1 for int results. The test methods
 * only check that the class and each method signature can be found, and testDualSimApis chains
 * them into one yes-or-no answer. Nothing is cached between calls, so every call repeats the whole
 * lookup and no state is shared.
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
 * Dual-SIM access through the hidden MSimTelephonyManager and MSimSmsManager
 * classes, reached by reflection.
 */
public class DualSimApis_QUALCOMM_ZTC implements DualSimApis {
	/**
	 * Assigned once in the constructor; no method in this class reads it.
	 */
	private Context context;
	/**
	 * The context is kept for the life of this object. The calls below reach MSimTelephonyManager
	 * and MSimSmsManager through their static getDefault and do not read it.
	 */
	public DualSimApis_QUALCOMM_ZTC(Context context){
		this.context = context;
	}
	/**
	 * Template for every getter below: load the class, look up getDefault and the int-taking
	 * method, obtain the instance, then invoke. A null result means either a caught failure at
	 * some step or a null returned by the underlying method, and the caller cannot tell which.
	 */
	@Override
	public String getDeviceId(int slot_id) {
		try {
			// When the class is absent, forName throws ClassNotFoundException, the outer catch
			// swallows it, and the method falls through to return null.
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object m_MSTMObject = null;
			Method getDefaultMethod = null;
			Method getDeviceIdMethod = null;
			try {
				// getDeclaredMethod matches only methods declared on this exact class with exactly
				// these parameter types, so a variant taking Integer or long, or one only
				// inherited from a superclass, raises NoSuchMethodException.
				getDefaultMethod = m_MSTMClass.getDeclaredMethod("getDefault");
				getDeviceIdMethod = m_MSTMClass.getDeclaredMethod("getDeviceId", new Class<?>[] { int.class });
				// The Class object is passed as the receiver; Method.invoke ignores the receiver
				// when the target method is static.
				m_MSTMObject = getDefaultMethod.invoke(m_MSTMClass, new Object[] {});
				// slot_id is boxed into the Object array and unboxed by invoke to match the int
				// parameter; an exception thrown inside getDeviceId itself arrives wrapped in
				// InvocationTargetException.
				String ret = (String)getDeviceIdMethod.invoke(m_MSTMObject, new Object[] { slot_id });
				return ret;
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (ClassNotFoundException e) {
		}
		// Reached after any of the swallowed exceptions, since every successful path returns
		// inside the inner try.
		return null;
	}

	/**
	 * Fixed value with no reflection; it does not depend on which SIMs are present.
	 */
	@Override
	public int getFirstSlotSimId() {
		return 1;
	}

	/**
	 * Same lookup sequence as getDeviceId, targeting getLine1Number(int); null on any caught
	 * failure.
	 */
	@Override
	public String getLine1Number(int slot_id) {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object m_MSTMObject = null;
			Method getDefaultMethod = null;
			Method getLine1NumberMethod = null;
			try {
				getDefaultMethod = m_MSTMClass.getDeclaredMethod("getDefault");
				getLine1NumberMethod = m_MSTMClass.getDeclaredMethod("getLine1Number", new Class<?>[] { int.class });
				m_MSTMObject = getDefaultMethod.invoke(m_MSTMClass, new Object[] {});
				String ret = (String)getLine1NumberMethod.invoke(m_MSTMObject, new Object[] { slot_id });
				return ret;
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	/**
	 * Same lookup sequence as getDeviceId, targeting getNetworkOperator(int); null on any caught
	 * failure.
	 */
	@Override
	public String getNetworkOperator(int slot_id) {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object m_MSTMObject = null;
			Method getDefaultMethod = null;
			Method getNetworkOperatorMethod = null;
			try {
				getDefaultMethod = m_MSTMClass.getDeclaredMethod("getDefault");
				getNetworkOperatorMethod = m_MSTMClass.getDeclaredMethod("getNetworkOperator", new Class<?>[] { int.class });
				m_MSTMObject = getDefaultMethod.invoke(m_MSTMClass, new Object[] {});
				String ret = (String)getNetworkOperatorMethod.invoke(m_MSTMObject, new Object[] { slot_id });
				return ret;
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	/**
	 * Same lookup sequence as getDeviceId, targeting getNetworkOperatorName(int); null on any
	 * caught failure.
	 */
	@Override
	public String getNetworkOperatorName(int slot_id) {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object m_MSTMObject = null;
			Method getDefaultMethod = null;
			Method getNetworkOperatorNameMethod = null;
			try {
				getDefaultMethod = m_MSTMClass.getDeclaredMethod("getDefault");
				getNetworkOperatorNameMethod = m_MSTMClass.getDeclaredMethod("getNetworkOperatorName",
						new Class<?>[] { int.class });
				m_MSTMObject = getDefaultMethod.invoke(m_MSTMClass, new Object[] {});
				String ret = (String)getNetworkOperatorNameMethod.invoke(m_MSTMObject, new Object[] { slot_id });
				return ret;
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	/**
	 * Same lookup as getDeviceId, but the result is an int. For example, on a device without
	 * MSimTelephonyManager, forName throws, the outer catch swallows it, and -1 is returned.
	 */
	@Override
	public int getNetworkType(int slot_id) {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object m_MSTMObject = null;
			Method getDefaultMethod = null;
			Method getNetworkTypeMethod = null;
			try {
				getDefaultMethod = m_MSTMClass.getDeclaredMethod("getDefault");
				getNetworkTypeMethod = m_MSTMClass.getDeclaredMethod("getNetworkType", new Class<?>[] { int.class });
				m_MSTMObject = getDefaultMethod.invoke(m_MSTMClass, new Object[] {});
				// invoke boxes the primitive result, so it is cast to Integer and then
				// auto-unboxed into ret.
				int ret = (Integer)getNetworkTypeMethod.invoke(m_MSTMObject, new Object[] { slot_id });
				return ret;
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (ClassNotFoundException e) {
		}
		// -1 is the sentinel shared with getSimState for any caught reflection failure.
		return -1;
	}

	/**
	 * Fixed value with no reflection, paired with the 1 from getFirstSlotSimId.
	 */
	@Override
	public int getSecondSlotSimId() {
		return 2;
	}

	/**
	 * Returns the literal string "sub_id" unchanged on every call.
	 */
	@Override
	public String getSimFieldName() {
		return "sub_id";
	}

	/**
	 * Same lookup sequence as getDeviceId, targeting getSimOperator(int); null on any caught
	 * failure.
	 */
	@Override
	public String getSimOperator(int slot_id) {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object m_MSTMObject = null;
			Method getDefaultMethod = null;
			Method getSimOperatorMethod = null;
			try {
				getDefaultMethod = m_MSTMClass.getDeclaredMethod("getDefault");
				getSimOperatorMethod = m_MSTMClass.getDeclaredMethod("getSimOperator", new Class<?>[] { int.class });
				m_MSTMObject = getDefaultMethod.invoke(m_MSTMClass, new Object[] {});
				String ret = (String)getSimOperatorMethod.invoke(m_MSTMObject, new Object[] { slot_id });
				return ret;
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	/**
	 * Same lookup sequence as getDeviceId, targeting getSimOperatorName(int); null on any caught
	 * failure.
	 */
	@Override
	public String getSimOperatorName(int slot_id) {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object m_MSTMObject = null;
			Method getDefaultMethod = null;
			Method getSimOperatorNameMethod = null;
			try {
				getDefaultMethod = m_MSTMClass.getDeclaredMethod("getDefault");
				getSimOperatorNameMethod = m_MSTMClass.getDeclaredMethod("getSimOperatorName",
						new Class<?>[] { int.class });
				m_MSTMObject = getDefaultMethod.invoke(m_MSTMClass, new Object[] {});
				String ret = (String)getSimOperatorNameMethod.invoke(m_MSTMObject, new Object[] { slot_id });
				return ret;
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	/**
	 * Same lookup sequence as getDeviceId, targeting getSimSerialNumber(int); null on any caught
	 * failure.
	 */
	@Override
	public String getSimSerialNumber(int slot_id) {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object m_MSTMObject = null;
			Method getDefaultMethod = null;
			Method getSimSerialNumberMethod = null;
			try {
				getDefaultMethod = m_MSTMClass.getDeclaredMethod("getDefault");
				getSimSerialNumberMethod = m_MSTMClass.getDeclaredMethod("getSimSerialNumber",
						new Class<?>[] { int.class });
				m_MSTMObject = getDefaultMethod.invoke(m_MSTMClass, new Object[] {});
				String ret = (String)getSimSerialNumberMethod.invoke(m_MSTMObject, new Object[] { slot_id });
				return ret;
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	/**
	 * Same lookup as getNetworkType, unboxing an int result from getSimState(int) and returning -1
	 * on any caught failure.
	 */
	@Override
	public int getSimState(int slot_id) {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object m_MSTMObject = null;
			Method getDefaultMethod = null;
			Method getSimStateMethod = null;
			try {
				getDefaultMethod = m_MSTMClass.getDeclaredMethod("getDefault");
				getSimStateMethod = m_MSTMClass.getDeclaredMethod("getSimState", new Class<?>[] { int.class });
				m_MSTMObject = getDefaultMethod.invoke(m_MSTMClass, new Object[] {});
				int ret = (Integer)getSimStateMethod.invoke(m_MSTMObject, new Object[] { slot_id });
				return ret;
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (ClassNotFoundException e) {
		}
		return -1;
	}

	/**
	 * Same lookup sequence as getDeviceId, targeting getSubscriberId(int); null on any caught
	 * failure.
	 */
	@Override
	public String getSubscriberId(int slot_id) {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object m_MSTMObject = null;
			Method getDefaultMethod = null;
			Method getSubscriberIdMethod = null;
			try {
				getDefaultMethod = m_MSTMClass.getDeclaredMethod("getDefault");
				getSubscriberIdMethod = m_MSTMClass.getDeclaredMethod("getSubscriberId", new Class<?>[] { int.class });
				m_MSTMObject = getDefaultMethod.invoke(m_MSTMClass, new Object[] {});
				String ret = (String)getSubscriberIdMethod.invoke(m_MSTMObject, new Object[] { slot_id });
				return ret;
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	/**
	 * Constant true, independent of the device.
	 */
	@Override
	public boolean needQuerySimIdSperately() {
		return true;
	}

	/**
	 * Empty here; testDualSimApis calls it as its last step, only after every check has passed.
	 */
	@Override
	public void prepareDualSimApis() {
	}

	/**
	 * Uses MSimSmsManager rather than the telephony class and returns nothing. Every caught
	 * failure is routed to SendFailure.report with sentIntent, and none is rethrown. sim_id is
	 * appended as the sixth, int, argument.
	 */
	@Override
	public void sendTextMessage(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent,int sim_id) {
		try {
            Class<?> m_MSMClass = Class.forName("android.telephony.MSimSmsManager");
            Object m_MSMObject = null;
            Method getDefaultMethod = null;
            Method sendTextMessageMethod = null;
            try {
                getDefaultMethod = m_MSMClass.getDeclaredMethod("getDefault");
                // Makes the Method object invocable even when getDefault is not public; if the
                // runtime refuses, the SecurityException lands in the first catch.
                getDefaultMethod.setAccessible(true);
                // The parameter list must match exactly: three Strings, two PendingIntents, then
                // int, in that order, or NoSuchMethodException is thrown.
                sendTextMessageMethod = m_MSMClass.getDeclaredMethod(
                        "sendTextMessage",
                        new Class<?>[] { String.class, String.class,
                                        String.class, PendingIntent.class,
                                        PendingIntent.class,int.class });
                sendTextMessageMethod.setAccessible(true);

                // The instance returned by getDefault becomes the receiver of sendTextMessage, so
                // the order matters: this call must come before the invoke below.
                m_MSMObject = getDefaultMethod.invoke(m_MSMClass, new Object[] {});
				// If any reflection step throws one of the caught exceptions, nothing is sent and
				// sentIntent fires with a failure code.
				sendTextMessageMethod.invoke(m_MSMObject, new Object[] {
                                destinationAddress, scAddress, text, sentIntent,
                                deliveryIntent,sim_id });
			} catch (SecurityException e) {
				// Every catch in this method makes the same report call; only the exception type
				// differs.
				SendFailure.report(sentIntent);
			} catch (NoSuchMethodException e) {
				SendFailure.report(sentIntent);
			} catch (IllegalArgumentException e) {
				SendFailure.report(sentIntent);
			} catch (IllegalAccessException e) {
				SendFailure.report(sentIntent);
			} catch (InvocationTargetException e) {
				// Also covers exceptions thrown inside the SMS method itself, which reflection
				// wraps in InvocationTargetException.
				SendFailure.report(sentIntent);
			}
		} catch (ClassNotFoundException e) {
			// Reached when MSimSmsManager cannot be loaded, before any method lookup.
			SendFailure.report(sentIntent);
		}
	}

	/**
	 * Checks only that getDeviceId(int) is declared; it never invokes it, so true does not mean
	 * getDeviceId will return a non-null value.
	 */
	@Override
	public boolean testDeviceId() {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			try {
				m_MSTMClass.getDeclaredMethod("getDeviceId", new Class<?>[] { int.class });
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the checks in a fixed order and returns false at the first that fails, so later checks
	 * are skipped. The first three cover getDefault, the SMS signatures and getSubscriberId.
	 */
	@Override
	public boolean testDualSimApis() {
		if(!testPrerequist())
			return false;
		if(!testSendTextMessage())
			return false;
		if(!testSubscriberId())
			return false;
		if(!testSimState())
			return false;
		if(!testSimSerialNumber())
			return false;
		if(!testNetworkOperator())
			return false;
		if(!tstNetworkOperatorName())
			return false;
		if(!testNetworkType())
			return false;
		if(!testDeviceId())
			return false;
		if(!testLine1Number())
			return false;
		// Reached only when all ten checks have returned true.
		prepareDualSimApis();
		return true;
	}

	/**
	 * Presence check for getLine1Number(int), in the same form as testDeviceId.
	 */
	@Override
	public boolean testLine1Number() {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			try {
				m_MSTMClass.getDeclaredMethod("getLine1Number", new Class<?>[] { int.class });
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Presence check for getNetworkOperator(int), in the same form as testDeviceId.
	 */
	@Override
	public boolean testNetworkOperator() {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			try {
				m_MSTMClass.getDeclaredMethod("getNetworkOperator", new Class<?>[] { int.class });
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Presence check for getNetworkType(int), in the same form as testDeviceId.
	 */
	@Override
	public boolean testNetworkType() {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			try {
				m_MSTMClass.getDeclaredMethod("getNetworkType", new Class<?>[] { int.class });
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Checks that MSimTelephonyManager has getDefault, which every telephony getter calls before
	 * its target method. It does not check MSimSmsManager; testSendTextMessage covers that class.
	 */
	@Override
	public boolean testPrerequist() {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			try {
				m_MSTMClass.getDeclaredMethod("getDefault");
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Looks up both methods that sendTextMessage uses. The setAccessible(true) calls also exercise
	 * the access check, so a SecurityException here returns false.
	 */
	@Override
	public boolean testSendTextMessage() {
		try {
			Class<?> m_MSMClass = Class.forName("android.telephony.MSimSmsManager");
			try {
				// The accessible flag applies only to these Method objects, which are discarded,
				// so sendTextMessage looks the methods up and sets the flag again itself.
				m_MSMClass.getDeclaredMethod("getDefault").setAccessible(true);
				m_MSMClass.getDeclaredMethod("sendTextMessage",
						new Class<?>[] { String.class, String.class,
								String.class, PendingIntent.class,
								PendingIntent.class,int.class }).setAccessible(true);
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Presence check for getSimSerialNumber(int), in the same form as testDeviceId.
	 */
	@Override
	public boolean testSimSerialNumber() {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			try {
				m_MSTMClass.getDeclaredMethod("getSimSerialNumber", new Class<?>[] { int.class });
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Presence check for getSimState(int), in the same form as testDeviceId.
	 */
	@Override
	public boolean testSimState() {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			try {
				m_MSTMClass.getDeclaredMethod("getSimState", new Class<?>[] { int.class });
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Presence check for getSubscriberId(int), in the same form as testDeviceId.
	 */
	@Override
	public boolean testSubscriberId() {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			try {
				m_MSTMClass.getDeclaredMethod("getSubscriberId", new Class<?>[] { int.class });
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Presence check for getNetworkOperatorName(int), in the same form as testDeviceId;
	 * testDualSimApis calls it under this name.
	 */
	@Override
	public boolean tstNetworkOperatorName() {
		try {
			Class<?> m_MSTMClass = Class.forName("android.telephony.MSimTelephonyManager");
			try {
				m_MSTMClass.getDeclaredMethod("getNetworkOperatorName", new Class<?>[] { int.class });
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

}
