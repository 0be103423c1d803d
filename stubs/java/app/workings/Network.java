/*
 * Stand-in for an outside symbolic equation engine (the product would use a full one). This
 * stand-in handles an equation "name = expression" by simple numeric evaluation only: it parses
 * + - * / ^, brackets, implicit products (2x), sin cos tan sqrt log ln exp abs, pi and e; it
 * evaluates the expression at given values, takes a slope by a central difference, and finds an
 * unknown by Newton steps. It does no symbolic algebra; its "workings" are the substituted
 * expression and the computed number.
 */
package app.workings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Network {
    public String style = MathSymbols.solidKey;
    public Side name;
    public Side expression;

    /** One side of the equation: its text and the values set for its variables. */
    public static class Side {
        private String text;
        private Map<String, Double> values = new LinkedHashMap<String, Double>();

        Side(String text) {
            this.text = text.trim();
        }

        /** Variable names in order of first appearance. */
        public List<String> variables() {
            List<String> names = new ArrayList<String>();
            Matcher m = Pattern.compile("[A-Za-z_]\\w*").matcher(text);
            while (m.find()) {
                String id = m.group();
                if (!FUNCTIONS.contains(id) && !id.equals("pi") && !id.equals("e") && !names.contains(id)) { names.add(id); }
            }
            return names;
        }

        public void setValues(Map<String, Double> values) {
            this.values.putAll(values);
        }

        /** The value with the set values plus the given ones (null for none). */
        public Double evaluate(Map<String, Double> given) {
            Map<String, Double> all = new LinkedHashMap<String, Double>(values);
            if (given != null) { all.putAll(given); }
            return new Parser(text, all).parse();
        }

        /** The text with every set value written in place of its variable. */
        String substituted() {
            String out = text;
            for (String var : values.keySet()) {
                out = out.replaceAll("(?<![A-Za-z_])" + Pattern.quote(var) + "(?![A-Za-z_0-9])", "(" + format(values.get(var)) + ")");
            }
            return out;
        }

        @Override
        public Side clone() {
            Side copy = new Side(text);
            copy.values.putAll(values);
            return copy;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static final List<String> FUNCTIONS = java.util.Arrays.asList("sin", "cos", "tan", "sqrt", "log", "ln", "exp", "abs");

    public Network(String equation) {
        int eq = equation.indexOf('=');
        name = new Side(eq < 0 ? "y" : equation.substring(0, eq));
        expression = new Side(eq < 0 ? equation : equation.substring(eq + 1));
    }

    private Network(Side name, Side expression, String style) {
        this.name = name;
        this.expression = expression;
        this.style = style;
    }

    @Override
    public Network clone() {
        return new Network(name.clone(), expression.clone(), style);
    }

    /** Tidies signs: "+ (-2)" becomes "- 2", "+ (2)" becomes "+ 2". */
    public void simplify() {
        expression.text = expression.text.replaceAll("\\+\\s*\\(-([0-9.]+)\\)", "- $1").replaceAll("\\+\\s*\\(([0-9.]+)\\)", "+ $1");
    }

    /** The expression at each x, x being its first variable. */
    public Double[] valuesAt(Double[] xs) {
        List<String> vars = expression.variables();
        String x = vars.isEmpty() ? "x" : vars.get(0);
        Double[] ys = new Double[xs.length];
        Map<String, Double> at = new LinkedHashMap<String, Double>();
        for (int i = 0; i < xs.length; i++) {
            at.put(x, xs[i]);
            ys[i] = expression.evaluate(at);
        }
        return ys;
    }

    /** "answer": the slope d(expression)/d(variable) at the given values. */
    public Map<String, Object> solve(String variable, Map<String, Speech> at) {
        Map<String, Double> point = new LinkedHashMap<String, Double>();
        for (String key : at.keySet()) { point.put(key, at.get(key).value); }
        double x = point.containsKey(variable) ? point.get(variable) : 0;
        double h = 1e-5 * Math.max(1, Math.abs(x));
        point.put(variable, x + h);
        double up = expression.evaluate(point);
        point.put(variable, x - h);
        double down = expression.evaluate(point);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("answer", (up - down) / (2 * h));
        return result;
    }

    /** The expression with its set values, and its value, as "target = ..." lines. */
    public Collection<String> workingsFor(String target) {
        List<String> lines = new ArrayList<String>();
        lines.add(target + " = " + expression.substituted());
        lines.add(target + " = " + format(expression.evaluate(null)));
        return lines;
    }

    /** Finds the unknown so that both sides are equal (all other values set), as working lines. */
    public Collection<String> valuesFor(String unknown) {
        List<String> lines = new ArrayList<String>();
        lines.add(name.substituted() + " = " + expression.substituted());
        Map<String, Double> at = new LinkedHashMap<String, Double>();
        double guess = 0;
        for (int i = 0; i < 50; i++) {
            at.put(unknown, guess);
            double f = expression.evaluate(at) - name.evaluate(at);
            at.put(unknown, guess + 1e-6);
            double slope = (expression.evaluate(at) - name.evaluate(at) - f) / 1e-6;
            if (slope == 0 || Math.abs(f) < 1e-12) { break; }
            guess -= f / slope;
        }
        lines.add(unknown + " = " + format(guess));
        return lines;
    }

    @Override
    public String toString() {
        return name + " = " + expression;
    }

    private static String format(Double v) {
        if (v == null) { return "?"; }
        return v == Math.rint(v) ? String.valueOf(v.longValue()) : String.valueOf(Math.round(v * 1e6) / 1e6);
    }

    /** Recursive-descent evaluation; an unknown variable or bad text gives NaN. */
    private static class Parser {
        private final String s;
        private final Map<String, Double> values;
        private int pos = 0;

        Parser(String s, Map<String, Double> values) {
            this.s = s.replace(" ", "");
            this.values = values;
        }

        Double parse() {
            try {
                double v = sum();
                return pos == s.length() ? v : Double.NaN;
            } catch (RuntimeException ex) {
                return Double.NaN;
            }
        }

        private boolean eat(char c) {
            if (pos < s.length() && s.charAt(pos) == c) { pos++; return true; }
            return false;
        }

        private double sum() {
            double v = product();
            while (true) {
                if (eat('+')) { v += product(); }
                else if (eat('-')) { v -= product(); }
                else { return v; }
            }
        }

        private double product() {
            double v = power();
            while (true) {
                if (eat('*')) { v *= power(); }
                else if (eat('/')) { v /= power(); }
                else if (pos < s.length() && (Character.isLetter(s.charAt(pos)) || s.charAt(pos) == '(')) { v *= power(); }
                else { return v; }
            }
        }

        private double power() {
            double base = unary();
            return eat('^') ? Math.pow(base, power()) : base;
        }

        private double unary() {
            if (eat('-')) { return -unary(); }
            if (eat('+')) { return unary(); }
            return atom();
        }

        private double atom() {
            if (eat('(')) {
                double v = sum();
                if (!eat(')')) { throw new IllegalArgumentException("missing )"); }
                return v;
            }
            int start = pos;
            if (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
                while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) { pos++; }
                return Double.parseDouble(s.substring(start, pos));
            }
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_')) { pos++; }
            String id = s.substring(start, pos);
            if (id.isEmpty()) { throw new IllegalArgumentException("unexpected text at " + pos); }
            if (FUNCTIONS.contains(id) && pos < s.length() && s.charAt(pos) == '(') {
                double a = atom();
                switch (id) {
                    case "sin": return Math.sin(a);
                    case "cos": return Math.cos(a);
                    case "tan": return Math.tan(a);
                    case "sqrt": return Math.sqrt(a);
                    case "log": return Math.log10(a);
                    case "ln": return Math.log(a);
                    case "exp": return Math.exp(a);
                    default: return Math.abs(a);
                }
            }
            if (values.containsKey(id)) { return values.get(id); }
            if (id.equals("pi")) { return Math.PI; }
            if (id.equals("e")) { return Math.E; }
            return Double.NaN;
        }
    }
}
