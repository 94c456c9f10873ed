// Stand-in for WebLogic Server (not Oracle's code): one MBean of the stand-in domain.
// It answers the attributes that the domain file gives it; Name, Type and ObjectName come from its object name.
// A JDBC pool's StatementProfiles are state: StatementProfileCount and the operations
// getStatementProfiles(index, count) and resetStatementProfile() read and empty them.
package standin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import weblogic.management.runtime.JDBCStatementProfile;

public class DomainMBean implements DynamicMBean {
	private static final String PROFILES = "StatementProfiles";
	private final ObjectName name;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	public DomainMBean(ObjectName name) {
		this.name = name;
	}

	synchronized void put(String attribute, Object value) {
		attributes.put(attribute, value);
	}

	public synchronized Object getAttribute(String attribute) throws AttributeNotFoundException {
		Object profiles = attributes.get(PROFILES);
		if (attributes.containsKey(attribute)) {
			return attributes.get(attribute);
		} else if ((attribute.equals("Name") || attribute.equals("Type")) && name.getKeyProperty(attribute) != null) {
			return name.getKeyProperty(attribute);
		} else if (attribute.equals("ObjectName")) {
			return name;
		} else if (attribute.equals("StatementProfileCount") && profiles != null) {
			return Integer.valueOf(((JDBCStatementProfile[]) profiles).length);
		}
		throw new AttributeNotFoundException(attribute + " is not an attribute of " + name);
	}

	public synchronized Object invoke(String operation, Object[] params, String[] signature)
			throws ReflectionException {
		JDBCStatementProfile[] profiles = (JDBCStatementProfile[]) attributes.get(PROFILES);
		if (profiles != null && operation.equals("resetStatementProfile")) {
			attributes.put(PROFILES, new JDBCStatementProfile[0]);
			return null;
		} else if (profiles != null && operation.equals("getStatementProfiles")) {
			int index = Math.min(((Integer) params[0]).intValue(), profiles.length);
			int end = Math.min(profiles.length, index + ((Integer) params[1]).intValue());
			return Arrays.copyOfRange(profiles, index, Math.max(index, end));
		}
		throw new ReflectionException(new NoSuchMethodException(operation), operation + " is not an operation of " + name);
	}

	public AttributeList getAttributes(String[] names) {
		AttributeList list = new AttributeList();
		for (String attribute : names) {
			try {
				list.add(new Attribute(attribute, getAttribute(attribute)));
			} catch (AttributeNotFoundException e) {
				// left out, as the MBeanServer contract asks
			}
		}
		return list;
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute.getName() + " of " + name + " is read-only");
	}

	public AttributeList setAttributes(AttributeList list) {
		return new AttributeList();
	}

	public MBeanInfo getMBeanInfo() {
		// The MBeanInfo built here lists no attributes, operations or notifications, whereas
		// WebLogic's MBeans describe theirs. A client that discovers attributes through
		// getMBeanInfo therefore finds none in this stub.
		return new MBeanInfo(getClass().getName(), "Stand-in WebLogic MBean " + name, null, null, null, null);
	}
}
