package render;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Calculator {

	private static final Object[][] OPERATORS = {
			{"-", new SubtractOperation()},
			{"*", new MultiplyOperation()},
			{"+", new AddOperation()},
			{"/", new DivideOperation()}
	};

	/**
	 * Repeatedly takes one innermost bracket pair, applies the first operator found inside it, and
	 * splices the result back in until no brackets remain. Wrapping the input in brackets makes
	 * the outer level count too.
	 */
	public static List<String> evaluate(String math) {
		List<String> result = new ArrayList<>();
		try {
			DecimalFormat formatter = new DecimalFormat("0.##", StringUtil.LOCALE);
			String input = "(" + math + ")";
			while (true) {
				int firstIndexBracket = input.lastIndexOf("(");
				int lastIndexBracket = input.indexOf(")");
				int[] bracket = null;
				if (firstIndexBracket != -1 && lastIndexBracket != -1) {
					// The innermost pair is the first ')' and the last '(' before it, so side-by-side
					// groups like "((1)+(2))" work at any depth.
					firstIndexBracket = input.lastIndexOf("(", lastIndexBracket);
					bracket = new int[]{firstIndexBracket + 1, lastIndexBracket};
				} else if (firstIndexBracket != -1 || lastIndexBracket != -1) {
					throw new IllegalArgumentException();
				}
				if (bracket == null) {
					return Arrays.asList("Calculation result is: <col=255>" + input + "</col>");
				}

				String mathSub = input.substring(bracket[0], bracket[1]);
				boolean processed = false;
				try {
					// Operators are tried in table order and only the first one found is applied.
					// So "2*3+1" splits at '*' into 2 and "3+1", which does not parse. A '-' at the
					// start or right after another operator is the sign of an inner result, not an
					// operator: "2*-2" splits at '*'.
					for (Object[] operator : OPERATORS) {
						int i = mathSub.indexOf((String) operator[0], 1);
						while (i > 0 && "-*+/".indexOf(mathSub.charAt(i - 1)) >= 0) {
							i = mathSub.indexOf((String) operator[0], i + 1);
						}
						if (i != -1) {
							double a = Double.parseDouble(mathSub.substring(0, i));
							double b = Double.parseDouble(mathSub.substring(i + 1));
							// At most two decimals and no grouping, so the result can be parsed again
							// by the enclosing bracket. For example, 1234.567 becomes "1234.57".
							mathSub = formatter.format(((Operation) operator[1]).apply(a, b));
							processed = true;
							break;
						}
					}
				} catch (NumberFormatException e) {
					result.add("Incorrect syntax, if you enter multiple operators please add brackets.");
					result.add("As example: <col=255>10 + (2 * 10)</col>");
					break;
				}

				if (!processed) {
					// A bracket holding only a number needs no operator.
					processed = mathSub.trim().matches("-?\\d*\\.?\\d+");
				}
				if (!processed) {
					result.add("Unknown operator: <col=255>" + mathSub + "</col>");
					break;
				}

				// Replaces the bracket pair and its contents with the result. For example, "(2*3)"
				// becomes "6".
				input = input.substring(0, bracket[0] - 1) + mathSub + input.substring(bracket[1] + 1);
			}
		} catch (IllegalArgumentException e) {
			result.add("Incorrect brackets!");
		} catch (StringIndexOutOfBoundsException e) {
			result.add("That math calculation was too complex");
		}
		return result;
	}
}
