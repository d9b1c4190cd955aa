// Stand-in engine behind the content engine's API (com.filenet.api.*): evaluates the engine's SQL over an object
// store held in memory. The subset: SELECT [TOP n] list FROM class [alias] [WITH INCLUDESUBCLASSES|EXCLUDESUBCLASSES]
// [WHERE ...] [ORDER BY ...] [OPTIONS(...)], with = <> != < > <= >=, AND, OR, parentheses, IS [NOT] NULL, IN (...),
// ISOFCLASS, UPPER, Now(), OBJECT(id), TRUE/FALSE, 'strings', numbers and {guids}.
package stubs.ce;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;

public class Query
{
	private static final Pattern TOKEN = Pattern.compile(
			"\\s*(?:('(?:[^']|'')*')|(\\{[0-9A-Fa-f-]{36}\\})|(<>|!=|<=|>=|[=<>(),*])|(-?\\d+(?:\\.\\d+)?)|(\\[[^\\]]+\\]|[A-Za-z_][\\w.]*))");
	private static final Object NULL = new Object();

	private final List<String> tokens = new ArrayList<>();
	private int at;
	private final List<String> select = new ArrayList<>();
	public String className;
	private String alias;
	private boolean subclasses = true;
	private Integer top;
	private Node where;
	private final List<Object[]> orderBy = new ArrayList<>();

	public Query(String sql)
	{
		Matcher m = TOKEN.matcher(sql);
		int end = 0;
		while (m.find() && m.start() == end)
		{
			tokens.add(m.group().trim());
			end = m.end();
		}
		if (sql.substring(end).trim().length() > 0)
			throw syntax(sql.substring(end));
		parse();
	}

	private static EngineRuntimeException syntax(String near)
	{
		return new EngineRuntimeException(ExceptionCode.RETRIEVE_SQL_SYNTAX_ERROR, near);
	}

	private String peek()
	{
		return at < tokens.size() ? tokens.get(at) : "";
	}

	private boolean accept(String word)
	{
		if (peek().equalsIgnoreCase(word))
		{
			at++;
			return true;
		}
		return false;
	}

	private String next()
	{
		if (at >= tokens.size())
			throw syntax("end of query");
		return tokens.get(at++);
	}

	private void expect(String word)
	{
		if (!accept(word))
			throw syntax(peek() + " (expected " + word + ")");
	}

	private void parse()
	{
		expect("SELECT");
		if (accept("TOP"))
			top = Integer.valueOf(next());
		do
		{
			select.add(name(next()));
		}
		while (accept(","));
		expect("FROM");
		className = name(next());
		if (!peek().isEmpty() && !isKeyword(peek()))
			alias = next();
		if (accept("WITH"))
			subclasses = !next().equalsIgnoreCase("EXCLUDESUBCLASSES");
		if (accept("WHERE"))
			where = or();
		if (accept("ORDER"))
		{
			expect("BY");
			do
			{
				String property = name(next());
				boolean descending = accept("DESC");
				if (!descending)
					accept("ASC");
				orderBy.add(new Object[] { property, descending });
			}
			while (accept(","));
		}
		if (accept("OPTIONS"))
		{
			while (!peek().isEmpty())
				next();
		}
		if (at < tokens.size())
			throw syntax(peek());
	}

	private static boolean isKeyword(String word)
	{
		return word.matches("(?i)WITH|WHERE|ORDER|OPTIONS");
	}

	private String name(String token)
	{
		String clean = token.startsWith("[") ? token.substring(1, token.length() - 1) : token;
		int dot = clean.indexOf('.');
		return dot > 0 && (alias == null || clean.substring(0, dot).equalsIgnoreCase(alias) || className == null) ? clean.substring(dot + 1) : clean;
	}

	// ---- expressions

	private interface Node
	{
		Object eval(Record record);
	}

	private Node or()
	{
		Node left = and();
		while (accept("OR"))
		{
			Node a = left, b = and();
			left = r -> truth(a.eval(r)) || truth(b.eval(r));
		}
		return left;
	}

	private Node and()
	{
		Node left = predicate();
		while (accept("AND"))
		{
			Node a = left, b = predicate();
			left = r -> truth(a.eval(r)) && truth(b.eval(r));
		}
		return left;
	}

	private static boolean truth(Object value)
	{
		return Boolean.TRUE.equals(value);
	}

	private Node predicate()
	{
		if (accept("ISOFCLASS"))
		{
			expect("(");
			next();
			expect(",");
			String name = name(next());
			expect(")");
			return r -> r.store.isOfClass(r.className, name);
		}
		if (accept("("))
		{
			Node inner = or();
			expect(")");
			return inner;
		}
		Node left = operand();
		if (accept("IS"))
		{
			boolean negate = accept("NOT");
			expect("NULL");
			return r -> (left.eval(r) == NULL) != negate;
		}
		if (accept("IN"))
		{
			List<Node> options = new ArrayList<>();
			expect("(");
			do
			{
				options.add(operand());
			}
			while (accept(","));
			expect(")");
			return r -> options.stream().anyMatch(o -> Integer.valueOf(0).equals(compare(left.eval(r), o.eval(r))));
		}
		String op = next();
		Node right = operand();
		return r -> test(op, compare(left.eval(r), right.eval(r)));
	}

	private static boolean test(String op, Integer order)
	{
		if (order == null)
			return false;
		switch (op)
		{
		case "=":
			return order == 0;
		case "<>":
		case "!=":
			return order != 0;
		case "<":
			return order < 0;
		case ">":
			return order > 0;
		case "<=":
			return order <= 0;
		case ">=":
			return order >= 0;
		// An operator this stub lacks, such as LIKE, which the engine's SQL does support, is
		// accepted when the query is parsed and only fails with a syntax error when a record with
		// a comparable value is evaluated.
		default:
			throw syntax(op);
		}
	}

	private Node operand()
	{
		String token = next();
		if (token.startsWith("'"))
		{
			String text = token.substring(1, token.length() - 1).replace("''", "'");
			return r -> text;
		}
		if (token.startsWith("{"))
		{
			Id id = new Id(token);
			return r -> id;
		}
		if (token.matches("-?\\d+(\\.\\d+)?"))
		{
			Double number = Double.valueOf(token);
			return r -> number;
		}
		if (token.equalsIgnoreCase("TRUE") || token.equalsIgnoreCase("FALSE"))
		{
			Boolean flag = Boolean.valueOf(token);
			return r -> flag;
		}
		if (accept("("))
		{
			String function = token.toUpperCase(Locale.ROOT);
			Node argument = function.equals("NOW") ? null : operand();
			expect(")");
			switch (function)
			{
			case "NOW":
				return r -> new Date();
			case "UPPER":
				return r -> {
					Object value = argument.eval(r);
					return value == NULL ? NULL : text(value).toUpperCase(Locale.ROOT);
				};
			case "OBJECT":
				return r -> {
					Object value = argument.eval(r);
					return value instanceof Id ? value : new Id(String.valueOf(value));
				};
			// Functions other than Now, UPPER and OBJECT are a syntax error here, even LOWER,
			// which the engine's SQL supports.
			default:
				throw syntax(token);
			}
		}
		String property = name(token);
		return r -> value(r, property);
	}

	private static Object value(Record record, String property)
	{
		Object value = property.equalsIgnoreCase("Id") || property.equalsIgnoreCase("This") ? record.id
				: property.equalsIgnoreCase("ClassName") ? record.className : record.values.get(property);
		if (CeObject.isObject(value))
			value = CeObject.handler(value).id;
		return value == null ? NULL : value;
	}

	private static String text(Object value)
	{
		return value instanceof Id ? value.toString() : String.valueOf(value);
	}

	/** Orders two values, or null where they can't be compared (a null among them). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Integer compare(Object a, Object b)
	{
		if (a == NULL || b == NULL || a == null || b == null)
			return null;
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Id || b instanceof Id)
			return text(a).equalsIgnoreCase(text(b)) ? 0 : text(a).compareToIgnoreCase(text(b));
		if (a instanceof Boolean || b instanceof Boolean)
			return text(a).equalsIgnoreCase(text(b)) ? 0 : 1;
		if (a instanceof Comparable && a.getClass().isInstance(b))
			return Integer.signum(((Comparable) a).compareTo(b));
		return Integer.signum(text(a).compareTo(text(b)));
	}

	// ---- running

	/** The objects that match, in order; each lists (Properties.iterator()) only the selected properties. */
	public List<Object> objects(CeStore store)
	{
		List<Object> found = new ArrayList<>();
		for (Record record : run(store))
		{
			Object object = record.object();
			if (!select.contains("*"))
				CeObject.handler(object).selected = select;
			found.add(object);
		}
		return found;
	}

	/** The records that match, in order. */
	public List<Record> run(CeStore store)
	{
		store.classDef(className);
		List<Record> found = new ArrayList<>();
		for (Record record : store.records())
		{
			boolean ofClass = subclasses ? store.isOfClass(record.className, className) : record.className.equalsIgnoreCase(className);
			if (ofClass && (where == null || truth(where.eval(record))))
				found.add(record);
		}
		for (int i = orderBy.size() - 1; i >= 0; i--)
		{
			String property = (String) orderBy.get(i)[0];
			Comparator<Record> order = (x, y) -> {
				Integer result = compare(value(x, property), value(y, property));
				return result != null ? result : Boolean.compare(value(x, property) != NULL, value(y, property) != NULL);
			};
			found.sort((Boolean) orderBy.get(i)[1] ? order.reversed() : order);
		}
		return top != null && top < found.size() ? found.subList(0, top) : found;
	}
}
