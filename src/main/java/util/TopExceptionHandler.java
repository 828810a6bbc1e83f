/*
 * Logs an uncaught exception, mails a report built by Funciones, finishes the given activity, then
 * passes the exception to the handler that was the default when this object was built.
 */
package util;

import android.app.Activity;
import android.util.Log;

public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Activity app = null;
	private Thread.UncaughtExceptionHandler defaultUEH = Thread
			.getDefaultUncaughtExceptionHandler();

	public TopExceptionHandler(Activity app) {
		this.app = app;
	}

	public void uncaughtException(Thread t, Throwable e) {
		Log.e("SPOTLINKER","dentro de una excepciooon");
		Log.e("SPOTLINKER", Log.getStackTraceString(e));

		Funciones fu = Funciones.getFunciones(app);
		String mensaje = fu.generaReporte(e, app);
		fu.mandarMail(mensaje);

		app.finish();

		// Chaining keeps the earlier default handler's behaviour after the report is sent.
		defaultUEH.uncaughtException(t, e);
	}

}
