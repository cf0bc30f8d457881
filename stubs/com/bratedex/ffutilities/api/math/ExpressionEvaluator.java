// Replacement for the ffutilities library mod: evaluates a settings equation such as
// "x - rate" over named variables. Numbers, variables, + - * /, parentheses, unary minus,
// min(a, b), max(a, b) and abs(a); NaN for anything it can't evaluate.
package com.bratedex.ffutilities.api.math;

import java.util.Map;

public final class ExpressionEvaluator {
    private final String text;
    private final Map<String, Double> variables;
    private int pos;

    private ExpressionEvaluator(String text, Map<String, Double> variables) {
        this.text = text;
        this.variables = variables;
    }

    public static double evaluate(String equation, Map<String, Double> variables) {
        if (equation == null) return Double.NaN;
        try {
            ExpressionEvaluator parser = new ExpressionEvaluator(equation, variables);
            double value = parser.sum();
            parser.skipSpaces();
            return parser.pos == equation.length() ? value : Double.NaN;
        } catch (IllegalArgumentException e) {
            return Double.NaN;
        }
    }

    private double sum() {
        double value = product();
        while (true) {
            if (eat('+')) value += product();
            else if (eat('-')) value -= product();
            else return value;
        }
    }

    private double product() {
        double value = unary();
        while (true) {
            if (eat('*')) value *= unary();
            else if (eat('/')) value /= unary();
            else return value;
        }
    }

    private double unary() {
        if (eat('-')) return -unary();
        if (eat('+')) return unary();
        if (eat('(')) {
            double value = sum();
            expect(')');
            return value;
        }
        skipSpaces();
        int start = pos;
        if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            return Double.parseDouble(text.substring(start, pos));
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
        String name = text.substring(start, pos);
        if (name.isEmpty()) throw new IllegalArgumentException("Expected a value at " + pos);
        if (eat('(')) {
            double a = sum();
            if (name.equals("abs")) {
                expect(')');
                return Math.abs(a);
            }
            expect(',');
            double b = sum();
            expect(')');
            return switch (name) {
                case "min" -> Math.min(a, b);
                case "max" -> Math.max(a, b);
                default -> throw new IllegalArgumentException("Unknown function " + name);
            };
        }
        Double value = variables.get(name);
        if (value == null) throw new IllegalArgumentException("Unknown variable " + name);
        return value;
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean eat(char c) {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!eat(c)) throw new IllegalArgumentException("Expected '" + c + "' at " + pos);
    }
}
