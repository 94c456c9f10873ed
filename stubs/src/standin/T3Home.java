// Stand-in for WebLogic Server (not Oracle's code): the MBeanHome that the T3 lookup gives.
// Its MBeans are proxies that implement WebLogicMBean and the typed runtime interface of their Type key;
// a getter reads the attribute of that name from the stand-in server, an MBean-valued one gives that MBean,
// and other methods are invoked as operations.
package standin;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import weblogic.management.MBeanHome;
import weblogic.management.WebLogicMBean;
import weblogic.management.WebLogicObjectName;

public class T3Home implements MBeanHome {
	private final MBeanServerConnection connection;

	public T3Home(MBeanServerConnection connection) {
		this.connection = connection;
	}

	public Set getMBeansByType(String type) throws Exception {
		return proxies(new ObjectName("*:Type=" + type + ",*"));
	}

	public Set getAllMBeans() throws Exception {
		return proxies(new ObjectName("*:Type=*,*"));
	}

	public WebLogicMBean getMBean(ObjectName name) throws Exception {
		if (!connection.isRegistered(name)) {
			throw new InstanceNotFoundException(name.toString());
		}
		return (WebLogicMBean) proxy(name, WebLogicMBean.class);
	}

	private Set proxies(ObjectName pattern) throws Exception {
		Set result = new LinkedHashSet();
		// The set comes in ObjectName order here, an order that a plain Set does not promise.
		for (ObjectName name : new TreeSet<ObjectName>(connection.queryNames(pattern, null))) {
			result.add(proxy(name, WebLogicMBean.class));
		}
		return result;
	}

	private Object proxy(final ObjectName name, Class<?> wanted) {
		Set<Class<?>> types = new LinkedHashSet<Class<?>>();
		types.add(WebLogicMBean.class);
		types.add(wanted);
		try {
			types.add(Class.forName("weblogic.management.runtime." + name.getKeyProperty("Type") + "MBean"));
		} catch (ClassNotFoundException e) {
			// no typed interface: the MBean is reached through WebLogicMBean only
		}
		return Proxy.newProxyInstance(WebLogicMBean.class.getClassLoader(), types.toArray(new Class<?>[0]),
				new InvocationHandler() {
					public Object invoke(Object self, Method method, Object[] args) throws Exception {
						return call(name, method, args);
					}
				});
	}

	private Object call(ObjectName name, Method method, Object[] args) throws Exception {
		String methodName = method.getName();
		int count = args == null ? 0 : args.length;
		if (methodName.equals("equals") && count == 1) {
			return Boolean.valueOf(args[0] instanceof WebLogicMBean
					&& name.equals(((WebLogicMBean) args[0]).getObjectName()));
		} else if (methodName.equals("hashCode") && count == 0) {
			return Integer.valueOf(name.hashCode());
		} else if (methodName.equals("toString") && count == 0) {
			return name.toString();
		} else if (methodName.equals("getObjectName") && count == 0) {
			// This is the canonical name, with keys sorted, whatever order the domain file wrote
			// them in.
			return new WebLogicObjectName(name.getCanonicalName());
		} else if (methodName.equals("getAttribute") && count == 1) {
			return connection.getAttribute(name, (String) args[0]);
		} else if (methodName.startsWith("get") && count == 0) {
			// Each getter asks the server anew; no attribute value is kept.
			return mbeans(connection.getAttribute(name, methodName.substring(3)), method.getReturnType());
		}
		Class<?>[] parameters = method.getParameterTypes();
		String[] signature = new String[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			signature[i] = parameters[i].getName();
		}
		return connection.invoke(name, methodName, args, signature);
	}

	// an ObjectName (or ObjectName[]) value of an MBean-typed getter becomes that MBean (or array of MBeans)
	private Object mbeans(Object value, Class<?> type) {
		if (value instanceof ObjectName && WebLogicMBean.class.isAssignableFrom(type)) {
			return proxy((ObjectName) value, type);
		}
		if (value instanceof ObjectName[] && type.isArray()
				&& WebLogicMBean.class.isAssignableFrom(type.getComponentType())) {
			ObjectName[] names = (ObjectName[]) value;
			Object result = Array.newInstance(type.getComponentType(), names.length);
			for (int i = 0; i < names.length; i++) {
				Array.set(result, i, proxy(names[i], type.getComponentType()));
			}
			return result;
		}
		return value;
	}
}
