/*
 * Counts seconds on its own thread, which the constructor starts. run adds 1 to index, sleeps one
 * second, then blocks in setThreadWait while suspendFlag is set. setSuspendFlag pauses counting,
 * setResume clears the flag and wakes the thread, and stopCaculate ends the loop.
 */
package com.veldelin.simpleness.utils;

public class TimerThread implements Runnable {
	
	private String name;
	private Thread t;
	public long index = 0;
	public boolean isCaculate = true; 
	public TimerThread(String name) {
		this.name = name;
		t = new Thread(this, name);
		// Counting begins as soon as the object is built; no separate start call is needed.
		t.start(); // Start the thread
	}

	private boolean suspendFlag = false;

	public void run() {
		while(isCaculate){
			try {
				// The count rises before the first sleep, so getTime reads 1 almost right after
				// construction.
				index = index + 1; 
				Thread.sleep(1000); // 每隔1秒计数一次
				// A pause is checked only after each sleep, so one set mid-second takes effect at
				// the end of that second.
				setThreadWait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized long getTime(){
		return index;
	}
	public synchronized void setTime(long time){
		index = time;
	}
	public void stopCaculate(){
		// The loop ends at its next condition check, after the current sleep and any pause.
		isCaculate = false;
	}
	
	// 让线程处于等待状态
	public synchronized void setThreadWait() {
		// The flag is re-checked after each wake-up, so the thread keeps waiting until setResume
		// clears it.
		while (suspendFlag) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// 设置暂停标志位
	public void setSuspendFlag() {
		this.suspendFlag = true;
	}

	// 设置恢复标志位
	public synchronized void setResume() {
		this.suspendFlag = false;
		notify();
	}

	public String getName() {
		return name;
	}

	public Thread getT() {
		return t;
	}
	// 测试暂停,恢复线程
	public void testSuspend() {
		TimerThread one = new TimerThread("one");
		TimerThread two = new TimerThread("two");

		try {
			Thread.sleep(1000);
			System.out.println("suspending thread " + one.getName());
			one.setSuspendFlag();
			Thread.sleep(1000);
			System.out.println("resuming thread " + one.getName());
			one.setResume();
			System.out.println("suspending thread " + two.getName());
			two.setSuspendFlag();
			Thread.sleep(1000);
			System.out.println("resuming thread " + two.getName());
			two.setResume();
			one.getT().join();
			two.getT().join();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("main thread exit");
	}
	public static void main(String args[]) {
		TimerThread threadSuspend = new TimerThread("Timer start...");
		try {
			Thread.sleep(3000);
			threadSuspend.setSuspendFlag();
			Thread.sleep(3000);
			threadSuspend.setResume();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println(threadSuspend.getTime()+"============");
	}
}
