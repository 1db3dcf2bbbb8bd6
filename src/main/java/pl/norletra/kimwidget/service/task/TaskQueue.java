package pl.norletra.kimwidget.service.task;

import android.os.AsyncTask;
import android.os.Build;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import pl.norletra.kimwidget.util.MemoryInfo;

public class TaskQueue
{
	private Queue<AsyncTask> runningTasks;
	private Queue<AsyncTask> pendingTasks;
	private int maxConcurrent;

	public TaskQueue()
	{
		long maxMemory = MemoryInfo.getMaxMemory();
		// The threshold is 2 * 32 MiB = 64 MiB of max heap. Below it, 3 tasks run at once;
		// otherwise 5.
		if ( maxMemory < ( 2 * 32 * 1024 * 1024 ) )
		{
			maxConcurrent = 3;
		}
		else
		{
			maxConcurrent = 5;
		}
		initQueues();
	}

	@SuppressWarnings("unchecked")
	private void execute(AsyncTask task)
	{
		// From API 11, execute() runs tasks one after another. The thread pool executor is used so
		// queued tasks run in parallel. Every queued task takes Void parameters, so a Void array is
		// passed: through the raw type an empty call would hand doInBackground an Object array.
		if (Build.VERSION.SDK_INT >= 11)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else
		{
			task.execute(new Void[0]);
		}
	}

	private void initQueues()
	{
		runningTasks = new ConcurrentLinkedQueue<AsyncTask>();
		pendingTasks = new ConcurrentLinkedQueue<AsyncTask>();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void cancelAll()
	{
		for (AsyncTask task : runningTasks)
		{
			// Running tasks are cancelled with interruption. Pending tasks are dropped and never
			// started.
			task.cancel(true);
		}
		runningTasks.clear();
		pendingTasks.clear();
	}

	@SuppressWarnings("unchecked")
	public void enqueue(AsyncTask task)
	{
		if (runningTasks.size() >= maxConcurrent)
		{
			pendingTasks.add(task);
		}
		else
		{
			execute(task);
			runningTasks.add(task);
		}
	}

	public void onTaskFinished()
	{
		AsyncTask task;

		// remove just finished task from processing list
		if (runningTasks.size() > 0)
		{
			// runningTasks serves as a count. Its head is removed, which is not necessarily the
			// task that just finished.
			runningTasks.remove();
		}

		// try to run next task
		if (runningTasks.size() < 5)
		{
			task = pendingTasks.poll();
			if (task != null)
			{
				execute(task);
				runningTasks.add(task);
			}
		}
	}
}
