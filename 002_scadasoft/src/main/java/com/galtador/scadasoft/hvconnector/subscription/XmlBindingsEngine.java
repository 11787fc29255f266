/*
 * Turns polled input values into entity statuses through attribute bindings read from XML with
 * JAXB. The no-argument load() locates the XML and the stream form builds an engine from it, whose
 * constructor indexes the class bindings by name. For each entity in a batch, createEntities first
 * merges the changed inputs into m_lastInputs. It then asks getAttributes for the flattened
 * bindings of the entity's class and recomputes, through compute, only those bindings that read a
 * changed input. Statuses left without a binding get the first mapped input copied unchanged, and
 * setValue converts each result to the declared type of its status.
 */
package com.galtador.scadasoft.hvconnector.subscription;

import com.galtador.hv.common.tools.DateUtils;
import com.galtador.hv.data.exception.EntityManipulationException;
import com.galtador.hv.data.tools.helper.IDataHelper;
import com.galtador.hv.data_v1.attribute.BooleanAttributeType;
import com.galtador.hv.data_v1.attribute.DateTimeAttributeType;
import com.galtador.hv.data_v1.attribute.DoubleAttributeType;
import com.galtador.hv.data_v1.attribute.FloatAttributeType;
import com.galtador.hv.data_v1.attribute.IntAttributeType;
import com.galtador.hv.data_v1.attribute.LongAttributeType;
import com.galtador.hv.data_v1.entity.AbstractConfiguredEntityStatusesType;
import com.galtador.hv.sdk.connector.Connector;
import com.galtador.scadasoft.binding.AttributeBinding;
import com.galtador.scadasoft.binding.BooleanBindingFromRange;
import com.galtador.scadasoft.binding.BooleanBindingFromString;
import com.galtador.scadasoft.binding.ClassBinding;
import com.galtador.scadasoft.binding.Configuration;
import com.galtador.scadasoft.binding.Input;
import com.galtador.scadasoft.binding.IntegerEnumerationRangeBinding;
import com.galtador.scadasoft.binding.IntegerEnumerationRangeItem;
import com.galtador.scadasoft.binding.LinearBinding;
import com.galtador.scadasoft.binding.MonoInputBinding;
import com.galtador.scadasoft.binding.MultiInputBinding;
import com.galtador.scadasoft.binding.RangeItem;
import com.galtador.scadasoft.binding.StringEnumerationRangeBinding;
import com.galtador.scadasoft.binding.StringEnumerationRangeItem;
import com.galtador.scadasoft.common.binding.computer.IComputer;
import com.galtador.scadasoft.common.binding.data.IData;
import com.galtador.scadasoft.common.binding.data.StringData;
import com.galtador.scadasoft.hvconnector.SCADAsoftBA;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The bindings engine: computes HV entity statuses from SCADAsoft inputs with the bindings XML
 * (root &lt;configuration xmlns="http://www.galtador.com/scadasoft/binding"&gt;). A &lt;binding&gt;
 * (ClassBinding) is named by the HV class id of scs2hv.xml and inherits the attributes of the
 * binding named in super; each attribute binding is named by the HV status it computes. An input
 * name is the SCADAsoft path relative to the equipment, as polled.
 *
 * The statuses of a bound class that have no binding keep their scs2hv.xml statusdesc mapping
 * (value copied). Inputs are remembered per entity, so a multi-input binding is computed again
 * when any one of its inputs changes.
 */
public class XmlBindingsEngine implements SCADAsoftBA.BindingsEngine
{
	private static final Logger s_logger = LoggerFactory.getLogger(XmlBindingsEngine.class);
	/**
	 * Classpath resource name used by load() when the scadasoft.bindings system property is not
	 * set.
	 */
	public static final String BINDINGS_RESOURCE = "scs2hv_bindings.xml";

	/**
	 * Filled only by the constructor and only read afterwards; when two bindings share a name, the
	 * later one in the XML replaces the earlier.
	 */
	private final Map<String, ClassBinding> m_classes = new HashMap<String, ClassBinding>();
	/**
	 * One computer instance per class name, shared by every multi-input binding that names it; see
	 * computer() for why a failed creation is retried.
	 */
	private final Map<String, IComputer> m_computers = new ConcurrentHashMap<String, IComputer>();
	/**
	 * Per entity id, the latest value of every input seen so far; createEntities adds and
	 * overwrites entries here but never removes any.
	 */
	private final Map<String, Map<String, IData>> m_lastInputs = new ConcurrentHashMap<String, Map<String, IData>>();

	public XmlBindingsEngine(Configuration conf)
	{
		for (ClassBinding c : conf.getBinding())
			m_classes.put(c.getName(), c);
	}

	/**
	 * The engine of the file named by the system property scadasoft.bindings, else of the
	 * classpath resource scs2hv_bindings.xml; null when there is none or it cannot be read.
	 */
	public static XmlBindingsEngine load()
	{
		// The property is read on each call, so setting it after the class loads still takes
		// effect.
		String file = System.getProperty("scadasoft.bindings");
		// A missing file throws FileNotFoundException, which the catch turns into null, while a
		// missing resource yields a null stream. Try-with-resources accepts a null resource and
		// skips closing it.
		try (InputStream in = file != null ? new FileInputStream(new File(file)) : ClassLoader.getSystemClassLoader().getResourceAsStream(BINDINGS_RESOURCE))
		{
			// Only the classpath branch can get here, because the file branch either opens a
			// stream or throws.
			if (in == null)
				return null;
			s_logger.info("Loading bindings from {}", file != null ? file : BINDINGS_RESOURCE);
			return load(in);
		}
		catch (IOException | JAXBException | RuntimeException e)
		{
			// Only the exception's text is logged, without a stack trace; a root element that is
			// not a Configuration reaches this catch as a ClassCastException.
			s_logger.error("Cannot load the bindings {}: {}", file != null ? file : BINDINGS_RESOURCE, e.toString());
			return null;
		}
	}

	public static XmlBindingsEngine load(InputStream in) throws JAXBException
	{
		// A new JAXB context is built on every call from the package of Configuration and that
		// package's class loader, so the package's ObjectFactory must be visible to that loader.
		JAXBContext ctx = JAXBContext.newInstance(Configuration.class.getPackage().getName(), Configuration.class.getClassLoader());
		return new XmlBindingsEngine((Configuration) ctx.createUnmarshaller().unmarshal(in));
	}

	/** Attribute bindings of a class by HV status: those of its super class, overridden by its own. */
	public Map<String, AttributeBinding> getAttributes(String hvClass)
	{
		// The LinkedHashMap keeps the most general class's attributes first; an overriding
		// attribute replaces the value but keeps the position of the first insertion.
		Map<String, AttributeBinding> res = new LinkedHashMap<String, AttributeBinding>();
		List<ClassBinding> chain = new ArrayList<ClassBinding>();
		// The walk goes from the class up through its super names and inserts each class at the
		// front, so the chain runs from the root down. For example, X with super Y gives [Y, X].
		// The walk stops at an unknown super name, and the contains check stops a cycle such as
		// A→B→A. An unknown hvClass gives an empty map, not null.
		for (ClassBinding c = m_classes.get(hvClass); c != null && !chain.contains(c); c = c.getSuper() == null ? null : m_classes.get(c.getSuper()))
			chain.add(0, c);
		// Derived classes come later and overwrite by name: if Y binds Power and State and X binds
		// State, the result is Power from Y and State from X.
		for (ClassBinding c : chain)
			for (AttributeBinding a : c.getAttribute())
				res.put(a.getName(), a);
		return res;
	}

	@Override
	public Collection<String> getInputNames(String hvClass, String hvAttribute)
	{
		// Returns null when the class has no binding for that status, and an empty list when a
		// mono-input binding declares no input.
		AttributeBinding b = getAttributes(hvClass).get(hvAttribute);
		return b == null ? null : inputNames(b);
	}

	private static List<String> inputNames(AttributeBinding b)
	{
		List<String> names = new ArrayList<String>();
		// A binding that is neither mono- nor multi-input, or a mono one without an input, yields
		// an empty list; such a binding is never recomputed by createEntities because it cannot
		// intersect the changed names.
		if (b instanceof MonoInputBinding && ((MonoInputBinding) b).getInput() != null)
			names.add(((MonoInputBinding) b).getInput().getName());
		else if (b instanceof MultiInputBinding)
			for (Input i : ((MultiInputBinding) b).getInputs())
				names.add(i.getName());
		return names;
	}

	@Override
	public Collection<AbstractConfiguredEntityStatusesType> createEntities(Map<String, Map<String, IData>> inputs)
	{
		List<AbstractConfiguredEntityStatusesType> res = new ArrayList<AbstractConfiguredEntityStatusesType>();
		Connector connector = SCSConfManager.instance().getConnector();
		// Without a connector nothing is returned, and the inputs of this batch are not remembered
		// either, because the merge below is skipped.
		if (connector == null)
			return res;
		for (Map.Entry<String, Map<String, IData>> e : inputs.entrySet())
		{
			String id = e.getKey();
			Map<String, IData> changed = e.getValue();
			// The merge happens before anything is computed so that a multi-input binding sees the
			// earlier values of its other inputs. ConcurrentHashMap rejects null values, so every
			// value in changed must be non-null.
			Map<String, IData> all = m_lastInputs.computeIfAbsent(id, k -> new ConcurrentHashMap<String, IData>());
			all.putAll(changed);
			AbstractConfiguredEntityStatusesType ent = DBMSubscription.HVMapping.createEqp(id);
			// An entity that cannot be created is skipped, but its inputs were already remembered
			// above.
			if (ent == null)
				continue;
			String hvClass = SCSConfManager.instance().getHVTypeFromHVID(id);
			// A class without bindings gives an empty map here, so only the status mappings below
			// apply to its entities.
			Map<String, AttributeBinding> bindings = getAttributes(hvClass);
			for (AttributeBinding b : bindings.values())
			{
				// Only bindings that read a changed input are recomputed, though they compute from
				// all remembered inputs. Take a binding on A and B: if only A has arrived, compute
				// returns null and setValue does nothing. When B later changes, both are known and
				// the status gets set.
				if (!Collections.disjoint(inputNames(b), changed.keySet()))
					setValue(connector.getDataHelper(), ent, b.getName(), compute(b, all));
			}
			Map<String, SCSConfManager.StatusMapping> statuses = SCSConfManager.instance().getStatusMappings(hvClass);
			// A class without status mappings gets null here; its entity then carries only the
			// bound statuses.
			if (statuses != null)
			{
				for (Map.Entry<String, SCSConfManager.StatusMapping> s : statuses.entrySet())
				{
					List<String> paths = s.getValue().m_scsRelativePathList;
					// A status that has a binding is skipped, since the binding owns it. Only the
					// first mapped path is used, an empty path list is ignored, and the value is
					// copied only when that path changed in this batch.
					if (!bindings.containsKey(s.getKey()) && !paths.isEmpty() && changed.containsKey(paths.get(0)))
						setValue(connector.getDataHelper(), ent, s.getKey(), changed.get(paths.get(0)));
				}
			}
			// The entity is added even when no status was set on it.
			res.add(ent);
		}
		return res;
	}

	/**
	 * The value of one attribute binding from the inputs by name; null when an input is missing or
	 * no rule gives a value (a boolean binding whose input is in neither list).
	 */
	public IData compute(AttributeBinding b, Map<String, IData> inputs)
	{
		if (b instanceof MultiInputBinding)
		{
			// Keeps the declared input order for the computer; any input not yet known makes the
			// whole result null without calling the computer.
			Map<String, IData> in = new LinkedHashMap<String, IData>();
			for (String name : inputNames(b))
			{
				if (inputs.get(name) == null)
					return null;
				in.put(name, inputs.get(name));
			}
			IComputer computer = computer(((MultiInputBinding) b).getComputer());
			// A missing computer class name, or a class that could not be created, gives null.
			return computer == null ? null : computer.compute(in);
		}
		List<String> names = inputNames(b);
		// Mono-input bindings read only the first input name; a binding without input, or an input
		// not yet received, gives null.
		IData in = names.isEmpty() ? null : inputs.get(names.get(0));
		if (in == null)
			return null;
		String v;
		// Linear: value times scale plus offset, as a double string. For example, 12 with scale
		// 0.5 and offset 3 gives "9.0".
		if (b instanceof LinearBinding)
			v = Double.toString(in.getDoubleValue() * ((LinearBinding) b).getScale() + ((LinearBinding) b).getOffset());
		else if (b instanceof IntegerEnumerationRangeBinding)
		{
			IntegerEnumerationRangeBinding eb = (IntegerEnumerationRangeBinding) b;
			// The default is the answer unless an item matches. Items are tried in order, the
			// first item whose value is set and whose ranges hold the input wins, and items
			// without a value are skipped.
			v = Integer.toString(eb.getDefault());
			for (IntegerEnumerationRangeItem item : eb.getItem())
			{
				if (item.getValue() != null && inRanges(item.getRange(), in.getDoubleValue()))
				{
					v = item.getValue().toString();
					break;
				}
			}
		}
		else if (b instanceof StringEnumerationRangeBinding)
		{
			StringEnumerationRangeBinding eb = (StringEnumerationRangeBinding) b;
			// With a null default and no matching item, v stays null and the method returns null.
			v = eb.getDefault();
			for (StringEnumerationRangeItem item : eb.getItem())
			{
				if (inRanges(item.getRange(), in.getDoubleValue()))
				{
					v = item.getValue();
					break;
				}
			}
		}
		else if (b instanceof BooleanBindingFromString)
		{
			BooleanBindingFromString bb = (BooleanBindingFromString) b;
			// The true list is checked first, so a string in both lists gives "1"; a string in
			// neither gives null.
			v = bb.getTrue().contains(in.getStringValue()) ? "1" : bb.getFalse().contains(in.getStringValue()) ? "0" : null;
		}
		else if (b instanceof BooleanBindingFromRange)
		{
			BooleanBindingFromRange bb = (BooleanBindingFromRange) b;
			// Same precedence as the string form: a number inside both true and false ranges gives
			// "1".
			v = inRanges(bb.getTrue(), in.getDoubleValue()) ? "1" : inRanges(bb.getFalse(), in.getDoubleValue()) ? "0" : null;
		}
		else
			return in; // identity
		// Every rule produces a string value, which setValue later converts to the status type;
		// the result keeps the input's entity id and timestamp but takes the binding's name.
		return v == null ? null : new StringData(in.getEntityId(), b.getName(), v, in.getTimestamp());
	}

	private static boolean inRanges(List<RangeItem> ranges, double x)
	{
		// Any one matching range is enough; an empty list matches nothing.
		for (RangeItem r : ranges)
			if (contains(r, x))
				return true;
		return false;
	}

	/** Whether x is in the range; from/to are numbers, -INF or INF, each end open or closed. */
	public static boolean contains(RangeItem r, double x)
	{
		// The lower bound may be infinite only when it reads exactly "-INF", and the upper only
		// when it reads exactly "INF"; any other text must parse as a double.
		double from = "-INF".equals(r.getFrom()) ? Double.NEGATIVE_INFINITY : Double.parseDouble(r.getFrom());
		double to = "INF".equals(r.getTo()) ? Double.POSITIVE_INFINITY : Double.parseDouble(r.getTo());
		// Any type other than the three open ones, including CLOSE_CLOSE, is closed at both ends.
		// For example, with from 0 and to 10, OPEN_CLOSE excludes 0 and includes 10.
		switch (r.getType())
		{
		case OPEN_OPEN:
			return from < x && x < to;
		case OPEN_CLOSE:
			return from < x && x <= to;
		case CLOSE_OPEN:
			return from <= x && x < to;
		default:
			return from <= x && x <= to;
		}
	}

	private IComputer computer(String className)
	{
		if (className == null)
			return null;
		// When the mapping function returns null, computeIfAbsent stores nothing, so a class that
		// failed is tried and logged again on each compute.
		return m_computers.computeIfAbsent(className, n -> {
			try
			{
				// Needs an accessible no-argument constructor. An inaccessible or missing one
				// raises a ReflectiveOperationException, and a class that is not an IComputer
				// raises ClassCastException; both are logged and give null.
				return (IComputer) Class.forName(n).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException | ClassCastException e)
			{
				s_logger.error("Bindings: cannot create the computer {}: {}", n, e.toString());
				return null;
			}
		});
	}

	/** Sets a status from a value, converted to the type of the status. */
	private static void setValue(IDataHelper dh, AbstractConfiguredEntityStatusesType ent, String status, IData d)
	{
		// A null value means the binding produced nothing, so the status keeps whatever it had.
		if (d == null)
			return;
		try
		{
			// The member type is looked up by entity class and status name. Exact class matches
			// choose the conversion, and any other type, including strings, receives the string
			// value.
			Class<?> t = dh.getMemberType(ent.getClass(), status);
			Object v;
			if (t == BooleanAttributeType.class)
				v = d.getBooleanValue();
			else if (t == IntAttributeType.class)
				v = d.getIntValue();
			else if (t == LongAttributeType.class)
				v = d.getLongValue();
			else if (t == FloatAttributeType.class)
				v = d.getFloatValue();
			else if (t == DoubleAttributeType.class)
				v = d.getDoubleValue();
			else if (t == DateTimeAttributeType.class)
				v = DateUtils.convertToXMLGregorianCalendar(d.getDateValue());
			else
				v = d.getStringValue();
			// The value carries the input's timestamp, not the time of the call.
			dh.setAttributeValue(ent, status, v, d.getTimestamp());
		}
		catch (EntityManipulationException e)
		{
			// A failure on one status is only logged, so the caller goes on with the other
			// statuses of the entity.
			s_logger.error("Bindings: cannot set {} of {}: {}", status, ent.getId(), e.getMessage());
		}
	}
}
