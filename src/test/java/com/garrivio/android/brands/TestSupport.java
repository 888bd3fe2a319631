package com.garrivio.android.brands;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Test helpers: the stub server of stubs/ and waiting on the app's threads. */
public final class TestSupport {
	private static Process server;

	private TestSupport() {
	}

	/** Starts stubs/server.py on 127.0.0.1:80 unless one already listens there. */
	public static synchronized void startStubServer() throws Exception {
		if (listening())
			return;
		File state = new File("target/stub-state");
		ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true)
				.redirectOutput(new File("target/stub-server.log"));
		pb.environment().put("STUB_STATE", state.getAbsolutePath());
		server = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		long end = System.currentTimeMillis() + 10000;
		while (!listening() && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper for ms, for work that should report nothing in that time. */
	public static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until done is true; fails after timeoutMs. */
	public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(10);
		}
	}
}
