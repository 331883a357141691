/*
 * Turns generic entities into database connection descriptors. create dispatches on the type
 * string, and only "sqldb" is converted: createDatabase reads connection fields from the entity's
 * "metadata" data, lets a system property override the server type, and fills a
 * DatabaseInfoBuilder. Every other type, including the logged "project" and "workspace", comes
 * back as the entity itself.
 */
package com.ez.ezsource.connection.zkbridge.db;

import com.ez.eclient.service.EntityAdapterFactory;
import com.ez.eclient.service.IGenericEntity;
import com.ez.ezdao.api.DatabaseInfo;
import com.ez.ezdao.api.DatabaseInfoBuilder;
import com.ez.json.tools.binding.Path;
import com.ibm.ad.internal.PasswordUtils;

import java.math.BigDecimal;

import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBEntityAdapterFactoryImpl implements EntityAdapterFactory {

     public static final String COPYRIGHT = 
		    "Licensed Materials - Property of IBM" + "\n" +
		    "5737-B16" + "\n" +
		    "\u00a9 Copyright IBM Corp. 2003, 2024." + "\n" +
		    "US Government Users Restricted Rights - Use, duplication or disclosure" + "\n" +
			"restricted by GSA ADP Schedule Contract with IBM Corp.";
     
    private static final Logger L = LoggerFactory.getLogger(DBEntityAdapterFactoryImpl.class);
    
    public static final String DB_SERVER_TYPE_LEGACY = "EZ_JDBC_DRIVER";

	/**
	 * Read once when the class loads; when the property is set, its value replaces the stored
	 * server type of every database this factory builds.
	 */
	static final String FORCED_DB_SERVER_TYPE = System.getProperty(DB_SERVER_TYPE_LEGACY);
	
	
	//#####################
	//EntityAdapterFactory
	//#####################
	@Override
	public Object create(IGenericEntity entity, String type) {
		// The default result is the entity itself, so unknown and unsupported types pass through
		// unconverted.
		Object ne = entity;
 		
		switch (type) {
		case "project":
		case "workspace":
			// Logged as an error but not rejected; the entity is still returned below.
			L.error("type unsupported! {}", type);
			break;
			
		case "sqldb":
			ne = createDatabase(entity);
			break;
			
		default:
			break;
		}
		
		return ne;
    }
	
	//#############
	//Create Objs
	//#############
	protected DatabaseInfo createDatabase(IGenericEntity entity) {
		final Object data = entity.getData();
		
		// Each field is read from the "metadata" object with index 0; the null checks below treat
		// any of them as possibly absent.
		String instance = (String)Path.getObject(data, "metadata.instance", String.class, 0);
		String host = (String)Path.getObject(data, "metadata.host", String.class, 0);
		BigDecimal port = (BigDecimal)Path.getObject(data, "metadata.port", BigDecimal.class, 0);
		String username = (String)Path.getObject(data, "metadata.username", String.class, 0);
		String serverType = (String)Path.getObject(data, "metadata.type", String.class, 0);
		String storageGroup = (String)Path.getObject(data, "metadata.storageGroup", String.class, 0);
		String nodeName = (String)Path.getObject(data, "metadata.name", String.class, 0);
		Boolean useTLS = (Boolean)Path.getObject(data, "metadata.useTLS", Boolean.class, 0);
		String protocol = (String)Path.getObject(data, "metadata.protocol", String.class, 0);
		Boolean trustServerCertificate = (Boolean)Path.getObject(data, "metadata.trustServerCertificate", Boolean.class, 0);
		
		String password;
		//Backward compatibility with version database 1.0 in zookeeper.
		String formatVersion = (String) Path.getObject(data, "metadata.formatVersion", String.class, 0);
		// Data in format "1.0" keeps the encrypted password under "password"; every other format
		// version keeps it under "spad".
		if (formatVersion.equals("1.0"))
			password = (String)Path.getObject(data, "metadata.password", String.class, 0);
		else 
			password = (String)Path.getObject(data, "metadata.spad", String.class, 0);
		
		// The warning comes before the override, so a missing stored type is reported even when
		// the system property supplies one.
		if (serverType == null) {
			L.warn("Server type not set.");
		}
		
		//Allows overriding the server type via system property
		if (FORCED_DB_SERVER_TYPE != null) {
			L.warn("Server type forced to {} by system property (overrides {})", FORCED_DB_SERVER_TYPE, serverType);
			serverType = FORCED_DB_SERVER_TYPE;
		}
		
		// serverType can still be null here when neither the metadata nor the property sets it.
		DatabaseInfoBuilder b = DatabaseInfoBuilder.fromHost(serverType, host);
		
		//Convert boolean object to boolean primitive; null is treated as false.
		b.setUseTLS(BooleanUtils.isTrue(useTLS));
		b.setNodeName(nodeName);
			
	    if (instance != null) { b.setInstance(instance); }
		// The port is read as a BigDecimal and narrowed with intValue, e.g. 1433 becomes 1433; any
		// fractional part is dropped.
		if (port != null) { b.setPort(port.intValue()); }
		if (username != null) { b.setUser(username); }
		
		// An empty string counts as no protocol, the same as null.
		boolean validProtocol = protocol != null && protocol.length() > 0;
		if (validProtocol) { 
			b.setProtocol(protocol);
			L.info("TLS Protocol set to: " + protocol);
		}else {
			L.warn("TLS Protocol not set (empty / null) in zookeeper.");
		}
		
		if (trustServerCertificate != null) {
			b.setTrustServerCertificate(trustServerCertificate);
			L.info("trustServerCertificate set to: " + trustServerCertificate);
		} else {
			// A default for the trust flag is picked only for "sqlserver" (in any letter case)
			// with no explicit flag; other server types leave the builder's own setting.
			if ("sqlserver".equalsIgnoreCase(serverType)) {
				
				L.warn("trustServerCertificate not set (empty / null) in zookeeper.");
				if (validProtocol) {
					//Use default values with protocol available in metadata 
					if (protocol.equals("TLSv1.2")) {
						L.error("Configuration error in zookeeper. Please set a value for trustServerCertificate. "
								+ "Will use default value: TRUE for protocol TLSv1.2.");
						b.setTrustServerCertificate(true);
					}else if (protocol.equals("TLSv1.3")) {
						L.error("Configuration error in zookeeper. Please set a value for trustServerCertificate. "
								+ "Will use default value: FALSE for protocol TLSv1.3.");
						b.setTrustServerCertificate(false);
					}
				}
			}
		}
		
		// The stored password is encrypted and goes to the builder only after
		// PasswordUtils.decrypt; null or empty leaves the password unset.
		if (password != null && password.length() > 0) {
			//encrypted password --> decrypt password
			b.setPassword(PasswordUtils.decrypt(password));
		}else {
			L.debug("Password not set (empty / null).");
		}
			
		if (storageGroup != null) { b.setStorageGroup(storageGroup); }
		
		return b.build();
	}
	
	
}
