package org.torrirex.utilities;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

/**
 * Utilities for {@link InetAddress} operations
 */
public final class InetAddressUtilities {
	
	protected static Logger LOGGER = LoggerFactory.getLogger(InetAddressUtilities.class);

	/**
	 * These are standard JDK networking system properties.
	 */
	private static final String PREFFER_IPV4_PROP = "java.net.preferIPv4Stack";
	private static final String PREFFER_IPV6_PROP = "java.net.preferIPv6Addresses";
	
	// application stuff for short name calculation
	private static boolean resolve_dns = false;

	static {
		try {
			// This is read once at class load, so changing resolve.dns later has no effect. A
			// SecurityException from reading or setting properties leaves DNS resolution off.
			resolve_dns = StringUtilities.isTrue(System.getProperty("resolve.dns", "false"));
			
			// The JVM reads java.net.preferIPv4Stack when networking initializes, so setting it
			// here only helps if this class loads before any socket use.
			updatePrefferedIPStack();
		} catch (SecurityException ex) {
			// swallow it
			resolve_dns = false;
		}
	}

	/**
	 * Sets the IPv4 preferred network stack property to true if it is not already defined
	 */
	public static void updatePrefferedIPStack() {
		if (System.getProperty(PREFFER_IPV4_PROP) == null) {
			// An explicit value, including "false", is left as it is.
			System.setProperty(PREFFER_IPV4_PROP, "true");
		}
	}
	
	/**
	 * Returns local host name
	 * @return the hostname or "localhost" if the host name
	 * can't be read
	 */
	public static String getHostName() {
		try {
			// getLocalHost resolves the local name and can throw UnknownHostException; any failure
			// falls back to "localhost".
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			LOGGER.warn("Cannot get hostname, reason '%s'", e.getMessage());
			return "localhost";
		}
	}

	/**
	 * Returns a short name representing address. If the "resolve.dns" system property is true the
	 * host name is returned, if not, only the IP address will be returned
	 * @param hostName internet address
	 * @return the shorten name
	 * @throws IllegalArgumentException hostName is null
	 */
	public static String shortName(InetAddress hostName) {
		ArgumentUtilities.validateIfNotNull(hostName, "hostName");
		
		StringBuilder sb = new StringBuilder();
		if (resolve_dns) {
			// getHostName may do a reverse DNS lookup and block; getHostAddress only formats the
			// literal address.
			sb.append(hostName.getHostName());
		} else {
			sb.append(hostName.getHostAddress());
		}
		
		return sb.toString();
	}

	/**
	 * Returns a non-loopback address.
	 * @return the address
	 * @throws IllegalStateException if no address is available
	 */
	public static InetAddress getRequiredNonLoopbackAddress()
	{
		InetAddress address = null;
		
		try
        {
            // This falls back to an IPv6 address when no IPv4 address is found.
            address = getFirstNonLoopbackIPv4Address();
            
            if (address == null)
            	throw new IllegalStateException("System doesn't have a non loopback address");
        }
        catch (SocketException e)
        {
            throw new IllegalStateException("Cannot retrive a non loopback address", e);
        }

		return address;
	}
	
	/**
	 * Utility that try to find the valid non loopback IPv4 address. if this
	 * method cannot find a IPv4 network card configured, then is returned o 
	 * valid non loopback IPv6 address
	 * @return the address or null if none found
	 * @throws SocketException unexpected error trying to obtain all available network
	 * interfaces
	 */
	public static InetAddress getFirstNonLoopbackIPv4Address() throws SocketException
	{
		// The flags (true, false) return only IPv4 addresses; IPv6 is tried only when no IPv4
		// address is found.
		InetAddress nonLoopbackAddress = getFirstNonLoopbackAddress(true, false);
		if (nonLoopbackAddress != null) {
			return nonLoopbackAddress;
		}
		
		return getFirstNonLoopbackIPv6Address();
	}
	
	/**
	 * Utility that try to find the first valid non loopback IPv6 address
	 * @return the address or null if none found
	 * @throws SocketException unexpected error trying to obtain all available network
	 * interfaces
	 */
	public static InetAddress getFirstNonLoopbackIPv6Address() throws SocketException
	{
		return getFirstNonLoopbackAddress(false, true);
	}

	/**
	 * List avalable non loopback IPv4 address in as INFO level
	 */
	public static void listAvailalbeNonLoopbackAddresses() {
		try {
			Collection<InetAddress> list = getAllAvailableIPv4Addresses();
			
			LOGGER.info("Avalable addresses");
			for (InetAddress inetAddress : list) {
				LOGGER.info( "  - " + inetAddress.toString() );
			}
		} catch (SocketException e) {
			LOGGER.warn("Cannot list availablethe local address : " + e.getMessage());
		}
	}
	
	/**
	 * List all available network interfaces
	 * @return the collection
	 * @throws SocketException unexpected error trying to obtain all available network
	 * interfaces
	 */
	public static Collection<NetworkInterface> getAllAvailableInterfaces() throws SocketException {
	    
		List<NetworkInterface> retval = new ArrayList<NetworkInterface>(5);
		
		Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
		while (enumeration.hasMoreElements()) {
			NetworkInterface nwi = enumeration.nextElement();
			
			retval.add(nwi);
		}
		
		return retval;
	}
	

	/**
	 * Returns as {@link String} list of available IPv4 addresses
	 * @return the string
	 */
	public static String getAllAvailableIPv4AddressesAsString()
	{
		StringBuilder builder = new StringBuilder();
		try
		{
			Iterator<InetAddress> inetAddressCollection = getAllAvailableIPv4Addresses().iterator();
			while (inetAddressCollection.hasNext())
			{
				InetAddress inetAddress = inetAddressCollection.next();
				// getHostName may trigger a reverse lookup for each entry.
				builder.append(inetAddress.getHostName()).append('[').append(inetAddress.getHostAddress()).append(']');
				if (inetAddressCollection.hasNext())
					builder.append(", ");
			}
		}
		catch (SocketException e)
		{
			// On failure, entries already appended stay, followed by this marker.
			builder.append("[Not available]");
		}
			
		return builder.toString();
	}
	
	/**
	 * List all available non loopback IPv4 addresses
	 * @return the collection
	 * @throws SocketException unexpected error trying to obtain all available network
	 * interfaces
	 */
	public static Collection<InetAddress> getAllAvailableIPv4Addresses() throws SocketException {
	    
		List<InetAddress> retval = new ArrayList<InetAddress>(5);
		
		Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
		while (enumeration.hasMoreElements()) {
			NetworkInterface nwi = enumeration.nextElement();
			Enumeration en2 = nwi.getInetAddresses();
			while (en2.hasMoreElements())
			{
				InetAddress addr = (InetAddress) en2.nextElement();
				// Only loopback addresses are filtered out; link-local addresses and addresses of
				// interfaces that are down are kept.
				if( !addr.isLoopbackAddress() && ( addr instanceof Inet4Address ) )
					retval.add(addr);
			}
		}
		
		return retval;
	}
	
	/**
	 * List all available non loopback IPv6 addresses
	 * @return the collection
	 * @throws SocketException unexpected error trying to obtain all available network
	 * interfaces
	 */
	public static List<InetAddress> getAllAvailableIPv6Addresses() throws SocketException {
	    
		List<InetAddress> retval = new ArrayList<InetAddress>(5);
		
			Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
			while (enumeration.hasMoreElements()) {
				NetworkInterface nwi = enumeration.nextElement();
				Enumeration en2 = nwi.getInetAddresses();
				while (en2.hasMoreElements())
				{
					InetAddress addr = (InetAddress) en2.nextElement();
					if( !addr.isLoopbackAddress() && ( addr instanceof Inet6Address ) )
						retval.add(addr);
				}
		}
		
		return retval;
	}
	
	/**
	 * preferIpv4 skips IPv6 addresses and preferIPv6 skips IPv4 ones. With both false, the first
	 * non-loopback address of either family wins; with both true, nothing can match. "First"
	 * follows the order in which the OS enumerates interfaces, so it can differ between machines.
	 */
	private static InetAddress getFirstNonLoopbackAddress(boolean preferIpv4, boolean preferIPv6) throws SocketException
    {
        Enumeration en = NetworkInterface.getNetworkInterfaces();
        while (en.hasMoreElements()) {
            NetworkInterface i = (NetworkInterface) en.nextElement();
            Enumeration en2 = i.getInetAddresses();
            while (en2.hasMoreElements()) {
                InetAddress addr = (InetAddress) en2.nextElement();
                if (!addr.isLoopbackAddress())
                {
                    if (addr instanceof Inet4Address)
                    {
                        if (preferIPv6)
                        {
                            continue;
                        }
                        return addr;
                    }
                    if (addr instanceof Inet6Address)
                    {
                        if (preferIpv4)
                        {
                            continue;
                        }
                        return addr;
                    }
                }
            }
        }
        // This returns null when no interface has a non-loopback address of the requested family.
        return null;
    }
}
