// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A SQL where clause: = <> != < > <= >= [NOT] LIKE, AND, OR, NOT, parentheses, numbers, 'strings'. */
public final class Where {
	private interface Node {
		Object eval(Map<String, Object> attributes);
	}

	private static final Pattern TOKEN = Pattern.compile("\\s*(?:'((?:[^']|'')*)'|(\\d+(?:\\.\\d*)?(?:[eE][+-]?\\d+)?|\\.\\d+)"
			+ "|([\\p{L}_][\\p{L}\\p{N}_.]*)|(<>|!=|<=|>=|[=<>()-]))");
	private final List<String> tokens = new ArrayList<String>();
	private int pos;
	private final Node root;

	private Where(String clause) {
		Matcher m = TOKEN.matcher(clause);
		int at = 0;
		while (at < clause.length() && !clause.substring(at).trim().isEmpty()) {
			m.region(at, clause.length());
			if (!m.lookingAt()) throw bad();
			if (m.group(1) != null) tokens.add("s" + m.group(1).replace("''", "'"));
			else if (m.group(2) != null) tokens.add("n" + m.group(2));
			else if (m.group(3) != null) tokens.add("i" + m.group(3));
			else tokens.add("o" + m.group(4));
			at = m.end();
		}
		if (tokens.isEmpty()) {
			root = a -> Boolean.TRUE;
			return;
		}
		root = or();
		if (pos < tokens.size()) throw bad();
	}

	public static Where parse(String clause) {
		return new Where(clause == null ? "" : clause);
	}

	public boolean test(Map<String, Object> attributes) {
		return Boolean.TRUE.equals(root.eval(attributes));
	}

	private IllegalArgumentException bad() {
		return new IllegalArgumentException("bad where clause near token " + pos + ": " + tokens);
	}

	private String next() {
		if (pos >= tokens.size()) throw bad();
		return tokens.get(pos++);
	}

	private boolean accept(String token) {
		if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
			pos++;
			return true;
		}
		return false;
	}

	private Node or() {
		Node l = and();
		while (accept("iOR")) {
			Node a = l, b = and();
			l = m -> Boolean.TRUE.equals(a.eval(m)) || Boolean.TRUE.equals(b.eval(m));
		}
		return l;
	}

	private Node and() {
		Node l = not();
		while (accept("iAND")) {
			Node a = l, b = not();
			l = m -> Boolean.TRUE.equals(a.eval(m)) && Boolean.TRUE.equals(b.eval(m));
		}
		return l;
	}

	private Node not() {
		if (accept("iNOT")) {
			Node a = not();
			return m -> !Boolean.TRUE.equals(a.eval(m));
		}
		if (pos < tokens.size() && tokens.get(pos).equals("o(")) {
			int save = pos;
			try {
				return comparison();
			} catch (IllegalArgumentException e) {
				pos = save + 1;
			}
			Node n = or();
			if (!accept("o)")) throw bad();
			return n;
		}
		return comparison();
	}

	private Node comparison() {
		Node l = operand();
		String op;
		if (accept("iNOT")) {
			if (!accept("iLIKE")) throw bad();
			op = "NOT LIKE";
		} else if (accept("iLIKE")) {
			op = "LIKE";
		} else {
			String t = next();
			if (!t.startsWith("o") || "o(o)o-".contains(t)) throw bad();
			op = t.substring(1);
		}
		Node r = operand();
		return m -> compare(op, l.eval(m), r.eval(m));
	}

	private Node operand() {
		String t = next();
		String v = t.substring(1);
		switch (t.charAt(0)) {
			case 's':
				return m -> v;
			case 'n':
				Double d = Double.valueOf(v);
				return m -> d;
			case 'i':
				if (v.matches("(?i)AND|OR|NOT|LIKE")) throw bad();
				return m -> field(m, v);
			default:
				if (v.equals("-")) {
					String n = next();
					if (!n.startsWith("n")) throw bad();
					Double neg = -Double.parseDouble(n.substring(1));
					return m -> neg;
				}
				if (!v.equals("(")) throw bad();
				Node inner = operand();
				if (!accept("o)")) throw bad();
				return inner;
		}
	}

	private static Object field(Map<String, Object> m, String name) {
		if (m.containsKey(name)) return m.get(name);
		for (Map.Entry<String, Object> e : m.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
		}
		return null;
	}

	private static Double number(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		try {
			return Double.valueOf(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Boolean compare(String op, Object a, Object b) {
		if (a == null || b == null) return false;
		if (op.endsWith("LIKE")) {
			StringBuilder re = new StringBuilder();
			for (char c : b.toString().toCharArray()) {
				re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
			}
			return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(a.toString()).matches() == op.equals("LIKE");
		}
		Double x = null, y = null;
		if (a instanceof Number || b instanceof Number) {
			x = number(a);
			y = number(b);
		}
		int c = x != null && y != null ? Double.compare(x, y) : a.toString().compareTo(b.toString());
		switch (op) {
			case "=": return c == 0;
			case "<>":
			case "!=": return c != 0;
			case "<": return c < 0;
			case ">": return c > 0;
			case "<=": return c <= 0;
			default: return c >= 0;
		}
	}
}
