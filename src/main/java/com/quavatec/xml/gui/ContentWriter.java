package com.quavatec.xml.gui;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.StringWriter;

/**
 * Buffers written text and pushes the whole buffer to the target as text/html once writing has
 * paused for refreshRate milliseconds.
 */
public class ContentWriter extends StringWriter {

	XContainer target;
	boolean dirty;
	long lastWriteTime;
	long refreshRate;
	volatile Thread flushThread;

	ContentWriter(XContainer target) {
		this.target = target;
		refreshRate = 2000;
		reset();
	}

	public void setRefreshRate(int rate) {
		// Rates below 500 ms are raised to 500.
		refreshRate = Math.max(rate, 500);
	}

	public long getRefreshRate() {
		return refreshRate;
	}

	public void reset() {
		dirty = false;
		lastWriteTime = System.currentTimeMillis();
		// The thread runs until close, or until a later reset puts another in its place.
		flushThread = new Thread() {
			public void run() {
				while (Thread.currentThread() == flushThread) {
					// A burst of writes is batched. With the 2000 ms default, a flush happens no
					// earlier than 2000 ms after the last write. The view takes it on its own thread.
					if (dirty && System.currentTimeMillis() - lastWriteTime >= refreshRate) {
						EventQueue.invokeLater(ContentWriter.this::flush);
					}
					try {
						Thread.sleep(refreshRate);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		flushThread.setDaemon(true);
		flushThread.start();

	}

	public void close() throws IOException {
		// Pending text is pushed before the flush thread is stopped.
		flush();
		Thread thread = flushThread;
		flushThread = null;
		if (thread != null) {
			thread.interrupt();
		}
		super.close();
	}

	public synchronized void flush() {
		if (dirty) {
			// Sends the entire buffer, not just text written since the previous flush.
			String payload = getBuffer().toString();
			target.loadChars(payload.toCharArray(), payload.length(), null, target.getName(), "text/html");
			dirty = false;
		}
		// The timestamp is reset even when nothing was sent, which delays the next check.
		lastWriteTime = System.currentTimeMillis();
	}

	public void write(int c) {
		// Every write marks the buffer dirty and restarts the idle timer.
		super.write(c);
		lastWriteTime = System.currentTimeMillis();
		dirty = true;
	}

	public void write(String str) {
		super.write(str);
		lastWriteTime = System.currentTimeMillis();
		dirty = true;
	}

	public void write(String str, int off, int len) {
		super.write(str, off, len);
		lastWriteTime = System.currentTimeMillis();
		dirty = true;
	}

	public void write(char[] cbuf, int off, int len) {
		super.write(cbuf, off, len);
		lastWriteTime = System.currentTimeMillis();
		dirty = true;
	}
}
