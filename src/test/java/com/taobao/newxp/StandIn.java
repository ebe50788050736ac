package com.taobao.newxp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.newxp.common.ExchangeConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs stubs/adserver.py on a data file for a test and points the library at it.
 */
public class StandIn {
	public final String url;
	public final File record;
	private final Process process;

	public StandIn(String data) throws Exception {
		record = File.createTempFile("adserver", ".jsonl");
		process = new ProcessBuilder("python3", "stubs/adserver.py", data, "--port", "0", "--images",
				"example/images", "--record", record.getPath()).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				process.destroy();
			}
		});
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		url = line.substring(line.indexOf("http"));
		ExchangeConstants.SERVER_URL = url;
	}

	/**
	 * The reports the stand-in has recorded, a JSON line each.
	 */
	public List<String> records() throws Exception {
		return Files.readAllLines(record.toPath());
	}

	public void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
