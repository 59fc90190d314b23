package backend;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server (Backend) before the tests run and stops it after them.
 */
public class BackendRunListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		Backend.start();
	}

	@Override
	public void testRunFinished(Result result) {
		Backend.stop();
	}
}
