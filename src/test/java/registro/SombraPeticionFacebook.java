package registro;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.model.GraphObject;

/**
 * Para las pruebas, en lugar de la red de Facebook (el SDK 3.23.1 es el de verdad): la petición "me" de
 * com.facebook.Request no sale del proceso y contesta con los datos de la cuenta que deja la prueba en yo.
 */
@Implements(Request.class)
public class SombraPeticionFacebook {

	/** Lo que devolvería Facebook para "me". */
	static JSONObject yo;

	@RealObject
	private Request real;

	@Implementation
	public RequestAsyncTask executeAsync() {
		if (!"me".equals(real.getGraphPath()))
			throw new IllegalStateException("petición a Facebook no esperada: " + real.getGraphPath());
		try {
			// el SDK no deja construir respuestas fuera de su paquete
			Constructor<Response> c = Response.class.getDeclaredConstructor(Request.class, HttpURLConnection.class,
					String.class, GraphObject.class, boolean.class);
			c.setAccessible(true);
			real.getCallback().onCompleted(c.newInstance(real, null, yo.toString(), GraphObject.Factory.create(yo), false));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return null;
	}
}
