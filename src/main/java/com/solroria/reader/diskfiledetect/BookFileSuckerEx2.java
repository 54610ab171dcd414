/*
 * Walks a directory tree on a shared six-thread pool and gathers every plain file into a static
 * queue. It then blocks the caller until the walk ends and logs the .txt names found. getTextFiles
 * submits one task per subdirectory, and atom counts the tasks still running. searchTxt starts a
 * timer that checks for zero, filters the queue and releases the caller through a one-slot
 * blocking queue. All state is static, so concurrent searches would share it.
 */
package com.solroria.reader.diskfiledetect;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BookFileSuckerEx2
{
	static final ExecutorService executor_service = Executors.newFixedThreadPool(6);
	
	
	private static CountDownLatch countDownLatch = new CountDownLatch(1);
	private static ConcurrentLinkedQueue<File> txtFilesDeque = new ConcurrentLinkedQueue<>();
	static long start = 0;
	static final AtomicInteger atom=new AtomicInteger(0);
	static final BlockingQueue<String> block=new ArrayBlockingQueue<>(1);
	private static List<List<Integer>> group(List<Integer> firstDirIndexsIndexs){
		return null;
	}
	public static void searchTxt(File root) {
		List<File> resultTxts=new ArrayList<>();
		txtFilesDeque.clear();
		start=System.currentTimeMillis();
		getTextFiles(root, true);

		final Timer timer=new Timer();

		// poll until all directory tasks have finished
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if(atom.get()==0){
					timer.cancel();
					Log.i("任务完成：",""+(System.currentTimeMillis()-start));
					for(File mayTxt:txtFilesDeque){
						// The .txt match is case-sensitive, so "BOOK.TXT" is left out.
						if(mayTxt.getName().endsWith(".txt")){
							resultTxts.add(mayTxt);
						}
					}
					countDownLatch.countDown();
					block.add("==");
				}
				Log.i("Counter:","还剩任务："+atom.get());
			}
		}, 30000,1000);

		

		try {
			// Blocks the calling thread until the timer puts a token in the queue.
			block.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Log.i("全部完成：",""+(System.currentTimeMillis()-start));
		for(File file:resultTxts){
			Log.i("",file.getName());
		}

	
		
	}
	static int i=0;
	public static void getTextFiles(File dir,boolean firstLev) {
		File[] files=dir.listFiles();
		// listFiles returns null for unreadable or non-directory paths, so those add nothing.
		if(files==null) return;
		for (File file : files) {
			if (file.isDirectory()) {
				i++;
				if(firstLev){
					if(file.getName().equals("Android")) continue;
				}
				// The counter is raised before submitting, so the timer cannot see zero while
				// child tasks are still queued.
				atom.incrementAndGet();
				executor_service.submit(new Runnable(){

					@Override
					public void run() {
						try {
							getTextFiles(file, false);
						} catch (Exception e) {
							
						}finally {
							// Decrementing in finally keeps the count accurate even when a task
							// throws, so the timer's zero check can still fire.
							atom.decrementAndGet();
						}
					}
				});
			} else {
				txtFilesDeque.add(file);
			}
		}
		if(i>11500){
			Log.i("",i+":"+(System.currentTimeMillis()-start));
		}
	}
}
