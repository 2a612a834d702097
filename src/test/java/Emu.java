/*
 * Reruns a JUnit test body inside MicroEmulator's windowless runtime. The first call boots the
 * emulator with TestHost and caches the MIDlet's class loader in a static field shared by all
 * tests. The test class is then loaded again through that loader and the named method is invoked
 * on a fresh instance.
 */
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// 让测试体在 MicroEmulator（无窗口）里、经它的类加载器运行，和游戏本身一样
public final class Emu {

	private static ClassLoader loader = null;

	// 在模拟器外调用时：在模拟器里重跑同名测试方法并返回 true；已在模拟器里时返回 false
	public static boolean outside(Object test, String method) throws Throwable {
		// The reloaded copy is recognised by its loader's class name, which stops the recursion.
		if (test.getClass().getClassLoader().getClass().getName().endsWith("MIDletClassLoader")) {
			return false;
		}
		if (loader == null) {
			Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "TestHost"});
			loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		}
		Class c = loader.loadClass(test.getClass().getName());
		Method m = c.getMethod(method, new Class[0]);
		try {
			m.invoke(c.newInstance(), new Object[0]);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		return true;
	}
}
