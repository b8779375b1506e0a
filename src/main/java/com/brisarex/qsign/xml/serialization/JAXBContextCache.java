package com.brisarex.qsign.xml.serialization;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of JAXBContext instances, which are costly to build. A new Marshaller or
 * Unmarshaller is created on every call, since those are not thread-safe and must not be shared.
 */
public class JAXBContextCache
{
	private final static ConcurrentHashMap<String, JAXBContext> contextCache = new ConcurrentHashMap<>();

	/**
	 * Calcula la clave de la caché para un contextPath y una clase.
	 * @param contextPath Paquete respecto del que se carga el context
	 * @param clazz Clase raíz de la serialización
	 * @return Clave formada por el contextPath y el nombre de la clase
	 */
	private static String getIdentifier(String contextPath,Class<?> clazz)
	{
		// Example: contextPath "a.b" with class x.Y gives "a.bx.Y"; an empty path gives just
		// "x.Y".
		return contextPath + clazz.getName();
	}

	private static String checkCacheExists(String contextPath,Class<?> clazz) throws JAXBException
	{
		var id = getIdentifier(contextPath,clazz);
		if (!contextCache.containsKey(id))
		{
			// A null or empty path builds the context from the class alone. Otherwise it is built
			// from the package path, loaded through the class's own class loader.
			if(contextPath == null || "".equals(contextPath)) {
				contextCache.put(id,JAXBContext.newInstance(clazz));
			}
			else {
				contextCache.put(id,JAXBContext.newInstance(contextPath, clazz.getClassLoader()));
			}
		}
		return id;
	}
	
	public static Unmarshaller createUnmarshaller(Class<?> clazz) throws JAXBException
	{
		String id = checkCacheExists("",clazz);
		var ctx = contextCache.get(id);
		return ctx.createUnmarshaller();
	}

	public static Unmarshaller createUnmarshaller(String contextPath,Class<?> clazz) throws JAXBException
	{
		String id = checkCacheExists(contextPath,clazz);
		var ctx = contextCache.get(id);
		return ctx.createUnmarshaller();
	}
	
	public static Marshaller createMarshaller(Class<?> clazz) throws JAXBException
	{
		String id = checkCacheExists("",clazz);
		var ctx = contextCache.get(id);
		return ctx.createMarshaller();
	}

	public static Marshaller createMarshaller(String contextPath,Class<?> clazz) throws JAXBException
	{
		String id = checkCacheExists(contextPath,clazz);
		var ctx = contextCache.get(id);
		return ctx.createMarshaller();
	}
}
