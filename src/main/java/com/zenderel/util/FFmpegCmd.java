/*
 * Turns an argument array into a full ffmpeg command line, runs it as a child process, logs its
 * merged output and reports the exit code.
 */
package com.zenderel.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 在工作线程中运行ffmpeg命令行（系统的ffmpeg程序），开始时回调onBegin，结束时回调onEnd(退出码)
 */
public class FFmpegCmd {

	public interface OnHandleListener {
		void onBegin();

		void onEnd(int result);
	}

	public static void execute(final String[] cmd, final OnHandleListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onBegin();
				List<String> args = new ArrayList<>(Arrays.asList(cmd));
				// The program name is added when missing; FFmpegUtil's arrays already start with
				// it, so they pass unchanged.
				if (!"ffmpeg".equals(args.get(0))) {
					args.add(0, "ffmpeg");
				}
				// 输出文件已存在时直接覆盖
				if (!args.contains("-y")) {
					// Inserted right after the program name.
					args.add(1, "-y");
				}
				// Stays -1 when the process cannot be started or waiting is interrupted.
				int result = -1;
				try {
					// stderr, where ffmpeg prints its progress, is merged into the stream read
					// below.
					Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
					// 读完进程的输出，避免管道写满后进程阻塞
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						LogUtil.i("FFmpegCmd", line);
					}
					result = process.waitFor();
				} catch (Exception e) {
					LogUtil.i("FFmpegCmd", "ffmpeg运行失败" + e);
				}
				// Called on this worker thread in every case, so callers must move to the UI
				// thread themselves.
				listener.onEnd(result);
			}
		}).start();
	}
}
