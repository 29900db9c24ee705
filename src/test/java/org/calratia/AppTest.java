package org.calratia;

import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** Tests that run the app against the backend stand-in, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshBackend() {
		Backend.start();
		Backend.reset();
	}

	/** The screens' AsyncTasks run one after another: let those a test started finish first. */
	@After
	public void drainTasks() throws Exception {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute().get(60, TimeUnit.SECONDS);
		Screens.waitFor(() -> true, 0);
	}
}
