/*
 * Holds the fields of a card modification request, from user id and password to card type and
 * contact strings, each in a VariableEntero or VariableString wrapper. The full constructor fills
 * the fields for sending. encode then writes each field with its own tag into one byte list, adds
 * the outer tag 0x17, and returns an array. encodeConNumeroDeMensaje hands that array, with a
 * message number, to CabeceraMensaje. On receipt, an instance made with the empty constructor is
 * passed to decode. decode walks the tagged fields from index 6 and accepts the message only when
 * every field ends up set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvModificarTarjeta
{
	/**
	 * One tag per field. decodeASN switches on these same constants, so each must stay distinct
	 * and match what the peer sends; otherwise a value lands in the wrong wrapper or is skipped.
	 */
	private final byte	ID_USUARIO_TAG = (byte) 0x88;
	private final byte	PASS_TAG = (byte) 0x81;
	private final byte	ID_TARJETA_A_MODIFICAR_TAG = (byte) 0x96;
	private final byte NOMBRE_TARJETA_TAG = (byte) 0x83;
	private final byte	TIPO_TARJETA_TAG = (byte) 0x87;
	private final byte	NOMBRE_TAG = (byte) 0x80;
	private final byte	APELLIDOS_TAG = (byte) 0x82;
	private final byte	EMPRESA_TAG = (byte) 0x89;
	private final byte	DEPARTAMENTO_TAG = (byte) 0x85;
	private final byte	PUESTO_TAG = (byte) 0x84;
	private final byte	TEL_TRABAJO_TAG = (byte) 0x86;
	private final byte	TEL_PARTICULAR_TAG = (byte) 0x8D;
	private final byte	FAX_TRABAJO_TAG = (byte) 0x8A;
	private final byte	TEL_MOVIL_TAG = (byte) 0x8B;
	private final byte	DIR_TRABAJO_TAG = (byte) 0x8F;
	private final byte	DIR_PARTICULAR_TAG = (byte) 0x8C;
	private final byte	PROFESION_TAG = (byte) 0x8E;
	private final byte	WEB_TAG = (byte) 0x91;
	private final byte	CORREO_TAG = (byte) 0x95;
	private final byte	USUARIO_TWITTER_TAG = (byte) 0x97;
	private final byte	URL_LINKEDIN_TAG = (byte) 0x98;
	
	/**
	 * decodeASN fills these wrappers in place, and comprobarNulos reads Integer.MIN_VALUE or null
	 * from them as "not received".
	 */
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero idTarjetaAModificar;
	private VariableString nombreTarjeta;
	private VariableEntero tipoTarjeta;
	private VariableString nombre;
	private VariableString apellidos;
	private VariableString empresa;
	private VariableString departamento;
	private VariableString puesto;
	private VariableString telTrabajo;
	private VariableString telParticular;
	private VariableString faxTrabajo;
	private VariableString telMovil;
	private VariableString dirTrabajo;
	private VariableString dirParticular;
	private VariableString profesion;
	private VariableString web;
	private VariableString correo;
	private VariableString usuarioTwitter;
	private VariableString urlLinkedin;

	/**
	 * Creates empty wrappers only, for an instance that decode will fill.
	 */
	public PdaSrvModificarTarjeta()
	{
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idTarjetaAModificar = new VariableEntero();
		nombreTarjeta = new VariableString();
		tipoTarjeta = new VariableEntero();
		nombre = new VariableString();
		apellidos = new VariableString();
		empresa = new VariableString();
		departamento = new VariableString();
		puesto = new VariableString();
		telTrabajo = new VariableString();
		telParticular = new VariableString();
		faxTrabajo = new VariableString();
		telMovil = new VariableString();
		dirTrabajo = new VariableString();
		dirParticular = new VariableString();
		profesion = new VariableString();
		web = new VariableString();
		correo = new VariableString();
		usuarioTwitter = new VariableString();
		urlLinkedin = new VariableString();	
	}
	
	/**
	 * Builds a request ready for encode by storing every argument in a fresh wrapper;
	 * pTelarticular feeds telParticular.
	 */
	public PdaSrvModificarTarjeta(int pIdUsuario, String pPass, int pIdTarjetaAModificar, 
									String pNombreTarjeta, int pTipoTarjeta, String pNombre, 
									String pApellidos, String pEmpresa, String pDepartamento, 
									String pPuesto, String pTelTrabajo, String pTelarticular,
									String pFaxTrabajo, String pTelMovil, String pDirTrabajo,
									String pDirParticular, String pProfesion, String pWeb, 
									String pCorreo, String pUsuarioTwitter, String pUrlLinkedin)
	{
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idTarjetaAModificar = new VariableEntero();
		nombreTarjeta = new VariableString();
		tipoTarjeta = new VariableEntero();
		nombre = new VariableString();
		apellidos = new VariableString();
		empresa = new VariableString();
		departamento = new VariableString();
		puesto = new VariableString();
		telTrabajo = new VariableString();
		telParticular = new VariableString();
		faxTrabajo = new VariableString();
		telMovil = new VariableString();
		dirTrabajo = new VariableString();
		dirParticular = new VariableString();
		profesion = new VariableString();
		web = new VariableString();
		correo = new VariableString();
		usuarioTwitter = new VariableString();
		urlLinkedin = new VariableString();
		
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idTarjetaAModificar.setValorEntero(pIdTarjetaAModificar);
		nombreTarjeta.setValorString(pNombreTarjeta);
		tipoTarjeta.setValorEntero(pTipoTarjeta);
		nombre.setValorString(pNombre);
		apellidos.setValorString(pApellidos);
		empresa.setValorString(pEmpresa);
		departamento.setValorString(pDepartamento);
		puesto.setValorString(pPuesto);
		telTrabajo.setValorString(pTelTrabajo);
		telParticular.setValorString(pTelarticular);
		faxTrabajo.setValorString(pFaxTrabajo);
		telMovil.setValorString(pTelMovil);
		dirTrabajo.setValorString(pDirTrabajo);
		dirParticular.setValorString(pDirParticular);
		profesion.setValorString(pProfesion);
		web.setValorString(pWeb);
		correo.setValorString(pCorreo);
		usuarioTwitter.setValorString(pUsuarioTwitter);
		urlLinkedin.setValorString(pUrlLinkedin);
	}

	/**
	 * Each getter reads the current wrapper value, so after a decode that returned false it can
	 * still return fields set before the parse stopped.
	 */
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}

	public String getPass()
	{
		return pass.getValorString();
	}

	public int getIdTarjetaAModificar()
	{
		return idTarjetaAModificar.getValorEntero();
	}

	public String getNombreTarjeta()
	{
		return nombreTarjeta.getValorString();
	}

	public int getTipoTarjeta()
	{
		return tipoTarjeta.getValorEntero();
	}

	public String getNombre()
	{
		return nombre.getValorString();
	}

	public String getApellidos()
	{
		return apellidos.getValorString();
	}

	public String getEmpresa()
	{
		return empresa.getValorString();
	}

	public String getDepartamento()
	{
		return departamento.getValorString();
	}

	public String getPuesto()
	{
		return puesto.getValorString();
	}

	public String getTelTrabajo()
	{
		return telTrabajo.getValorString();
	}

	public String getTelParticular()
	{
		return telParticular.getValorString();
	}

	public String getFaxTrabajo()
	{
		return faxTrabajo.getValorString();
	}

	public String getTelMovil()
	{
		return telMovil.getValorString();
	}

	public String getDirTrabajo()
	{
		return dirTrabajo.getValorString();
	}

	public String getDirParticular()
	{
		return dirParticular.getValorString();
	}

	public String getProfesion()
	{
		return profesion.getValorString();
	}

	public String getWeb()
	{
		return web.getValorString();
	}

	public String getCorreo()
	{
		return correo.getValorString();
	}

	public String getUsuarioTwitter()
	{
		return usuarioTwitter.getValorString();
	}

	public String getUrlLinkedin()
	{
		return urlLinkedin.getValorString();
	}
	
	public byte[] encode()
	{
		// Every field writes its tag and value into this one list in the order below. decodeASN
		// finds fields by tag, not by position, so this order is not what it relies on.
		ArrayList<Byte> dest = new ArrayList<Byte>();
		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		idTarjetaAModificar.encode(dest, ID_TARJETA_A_MODIFICAR_TAG);
		nombreTarjeta.encode(dest, NOMBRE_TARJETA_TAG);
		tipoTarjeta.encode(dest, TIPO_TARJETA_TAG);
		nombre.encode(dest, NOMBRE_TAG);
		apellidos.encode(dest, APELLIDOS_TAG);
		empresa.encode(dest, EMPRESA_TAG);
		departamento.encode(dest, DEPARTAMENTO_TAG);
		puesto.encode(dest, PUESTO_TAG);
		telTrabajo.encode(dest, TEL_TRABAJO_TAG);
		telParticular.encode(dest, TEL_PARTICULAR_TAG);
		faxTrabajo.encode(dest, FAX_TRABAJO_TAG);
		telMovil.encode(dest, TEL_MOVIL_TAG);
		dirTrabajo.encode(dest, DIR_TRABAJO_TAG);
		dirParticular.encode(dest, DIR_PARTICULAR_TAG);
		profesion.encode(dest, PROFESION_TAG);
		web.encode(dest, WEB_TAG);
		correo.encode(dest, CORREO_TAG);
		usuarioTwitter.encode(dest, USUARIO_TWITTER_TAG);
		urlLinkedin.encode(dest, URL_LINKEDIN_TAG);
		byte[] destCod;
		// If no field produced any bytes, the result is null rather than an empty array, and
		// encodeConNumeroDeMensaje passes that null on.
		if(dest.size() == 0)
		{
			destCod = null;
		}
		else
		{
			// Only reached when the list holds field bytes; the outer tag is added last, after
			// every field is in place.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x17);  //SEQ
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	
	/**
	 * Builds the body through encode and hands it, with numMensaje, to
	 * CabeceraMensaje.anadirNumMensajeAMensaje.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	/**
	 * Any exception thrown while parsing, such as indexing past the end of a short or truncated
	 * array, is swallowed and reported as false, so callers see only the boolean.
	 */
	public boolean decode(byte[] dest)
	{
		boolean todoOk = false;
		try {
			todoOk = decodeASN(dest);
			if(todoOk)
			{
				// A structurally valid message that lacks any field still fails here.
				todoOk = comprobarNulos();
			}
		} catch (Exception e) {}
		return todoOk;
	}
	
	private boolean decodeASN(byte[] dest)
	{
		boolean todoOk = true;
		// Reading starts at index 6, where the BER length of the field block is expected. The
		// single-element offset list acts as a shared cursor that decodeBERLenght and each field
		// decoder advance in place.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// offsetInicial marks the first field byte once the length is read. For example, a length
		// of 40 read with the cursor ending at 8 keeps the loop running while the cursor is below
		// 48.
		int offsetInicial = offset.get(0);
		// The integer decoders take a boxed Byte[] while the string decoders take the raw byte[],
		// so a boxed copy of the whole array is made once, before the loop.
		Byte[] dest1 = new Byte[dest.length];
		for(int i = 0; i < dest.length; i++)
		{
			dest1[i] = dest[i];
		}
		byte tag;
		while(offset.get(0) < offsetInicial + longitudMensaje)
		{
			todoOk = true;
			// The tag byte is read from the raw array and the cursor moved past it, so each field
			// decoder starts just after its tag.
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);
			switch(tag)
			{
				case ID_USUARIO_TAG:
					todoOk = idUsuario.decode(dest1, offset);
					break;
				case PASS_TAG:
					todoOk = pass.decode(dest, offset);
					break;
				case ID_TARJETA_A_MODIFICAR_TAG:
					todoOk = idTarjetaAModificar.decode(dest1, offset);
					break;
				case NOMBRE_TARJETA_TAG:
					todoOk = nombreTarjeta.decode(dest, offset);
					break;
				case TIPO_TARJETA_TAG:
					todoOk = tipoTarjeta.decode(dest1, offset);
					break;
				case NOMBRE_TAG:
					todoOk = nombre.decode(dest, offset);
					break;
				case APELLIDOS_TAG:
					todoOk = apellidos.decode(dest, offset);
					break;
				case EMPRESA_TAG:
					todoOk = empresa.decode(dest, offset);
					break;
				case DEPARTAMENTO_TAG:
					todoOk = departamento.decode(dest, offset);
					break;
				case PUESTO_TAG:
					todoOk = puesto.decode(dest, offset);
					break;
				case TEL_TRABAJO_TAG:
					todoOk = telTrabajo.decode(dest, offset);
					break;
				case TEL_PARTICULAR_TAG:
					todoOk = telParticular.decode(dest, offset);
					break;
				case FAX_TRABAJO_TAG:
					todoOk = faxTrabajo.decode(dest, offset);
					break;
				case TEL_MOVIL_TAG:
					todoOk = telMovil.decode(dest, offset);
					break;
				case DIR_TRABAJO_TAG:
					todoOk = dirTrabajo.decode(dest, offset);
					break;
				case DIR_PARTICULAR_TAG:
					todoOk = dirParticular.decode(dest, offset);
					break;
				case PROFESION_TAG:
					todoOk = profesion.decode(dest, offset);
					break;
				case WEB_TAG:
					todoOk = web.decode(dest, offset);
					break;
				case CORREO_TAG:
					todoOk = correo.decode(dest, offset);
					break;
				case USUARIO_TWITTER_TAG:
					todoOk = usuarioTwitter.decode(dest, offset);
					break;
				case URL_LINKEDIN_TAG:
					todoOk = urlLinkedin.decode(dest, offset);
					break;
				default: //No sabemos que TAG, hay un lapsus linguae en el mensaje, ignoramos por si podemos continuar
					ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
					break;
			}
			// The first field decoder that reports failure stops the walk, and decodeASN returns
			// false.
			if(!todoOk)
			{
				break;
			}
		}
		return todoOk;
	}

	/**
	 * Treats Integer.MIN_VALUE in an integer field and null in a string field as "never set" and
	 * requires every field to be set. An integer field actually sent as Integer.MIN_VALUE is
	 * therefore rejected.
	 */
	private boolean comprobarNulos() 
	{
		return (idUsuario.getValorEntero() != Integer.MIN_VALUE &&
				pass.getValorString() != null &&
				idTarjetaAModificar.getValorEntero() != Integer.MIN_VALUE &&
				idTarjetaAModificar.getValorEntero() != Integer.MIN_VALUE &&
				nombreTarjeta.getValorString() != null &&
				tipoTarjeta.getValorEntero() != Integer.MIN_VALUE &&
				nombre.getValorString() != null &&
				apellidos.getValorString() != null &&
				empresa.getValorString() != null &&
				departamento.getValorString() != null &&
				puesto.getValorString() != null &&
				telTrabajo.getValorString() != null &&
				telParticular.getValorString() != null &&
				faxTrabajo.getValorString() != null &&
				telMovil.getValorString() != null &&
				dirTrabajo.getValorString() != null &&
				dirParticular.getValorString() != null &&
				profesion.getValorString() != null &&
				web.getValorString() != null &&
				correo.getValorString() != null &&
				usuarioTwitter.getValorString() != null &&
				urlLinkedin.getValorString() != null);
	}	
}
