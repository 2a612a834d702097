/*
 * Empty MIDlet with no-op lifecycle methods, which Emu names when booting the emulator.
 */
import javax.microedition.midlet.MIDlet;

// 测试用的空 MIDlet：只为让 MicroEmulator 建好设备和它的类加载器
public class TestHost extends MIDlet {

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
