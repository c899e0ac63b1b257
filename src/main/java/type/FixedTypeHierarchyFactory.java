/*
 * Builds a fixed tree of pattern types for classifying values, with STRING, which accepts
 * anything, at the root. createTypeHierarchy makes new PatternType objects and stores them in
 * public static fields, so each call replaces the shared instances. Only when the configuration
 * asks to add types are the specific types linked in, each under the more general type it refines.
 * An example chain is INTEGER under ABSOLUTE under MEASURE under ALPHANUMPHRASE.
 */
package type;

import util.ConfigProperties;

public class FixedTypeHierarchyFactory {

	public static PatternType string;
	public static PatternType specials;
	public static PatternType alphanumphrase;
	public static PatternType measure;
	public static PatternType height;
	public static PatternType weight;
	public static PatternType absolute;
	public static PatternType integer;
	public static PatternType currency;
	public static PatternType temperature;
	public static PatternType percentage;
	public static PatternType alphabetic;
	public static PatternType word;
	public static PatternType name;
	public static PatternType alphanumeric;
	public static PatternType phrase;
	public static PatternType symbol;
	public static PatternType phrase_20;
	public static PatternType phrase_50;
	public static PatternType question_20;
	public static PatternType definition_20;
	public static PatternType emphasis;
	public static PatternType url;
	public static PatternType file;
	public static PatternType mail;
	public static PatternType ipv4;
	public static PatternType ipv6;
	
	/**
	 * Matches a number, optionally signed, followed by anything, e.g. "3.5 kg" or "10 items".
	 */
	public static final String MEASURE_EXP = "[+-]?[\\ ]?[0-9]*[\\.\\,]?[0-9]+.*";
	/**
	 * Matches a number directly followed by %, e.g. "-12,5%", while "12 %" fails.
	 */
	public static final String PERCENTAGE_EXP = "[+-]?[\\ ]?[0-9]*[\\.\\,]?[0-9]+%";
	/**
	 * Matches a bare number with at most one point or comma, e.g. "+ 3,14", so "1,000,000" fails.
	 */
	public static final String ABSOLUTE_EXP = "[+-]?[\\ ]?[0-9]*[\\.\\,]?[0-9]+";
	
	// Expressions for Measures
	public static final String INTEGER_EXP = "[+-]?[0-9]+";
	/**
	 * Matches one or more number-unit groups, optionally parenthesized, e.g. "2 kg (4.4 lbs)". The
	 * separator class also allows a space, so "1 500 g" matches.
	 */
	public static final String WEIGHT_EXP = "(\\(?[0-9]*[\\. \\,]?[0-9]+\\s*(kg|lbs|g|oz)\\)?\\s*)+";
	/**
	 * Uses the same group shape with length units or quote marks, so "5' 11"" and "1.80 m" match.
	 */
	public static final String HEIGHT_EXP = "(\\(?[0-9]*[\\.\\,]?[0-9]+\\s*(m|cm|mm|ft|in|\\'|\")\\)?\\s*)+"; 
	/**
	 * A code or symbol may stand before or after the number or be absent, so a bare "12" also
	 * matches.
	 */
	public static final String CURRENCY_EXP = "(\\(?(USD|\\$|EUR|\\€|\\£|GBP)?\\s*[0-9]*[\\.\\,]?[0-9]+\\s*(USD|\\$|EUR|\\€|\\£|GBP)?\\)?\\s*)+";
	/**
	 * Matches temperature groups, e.g. "21.5 °C".
	 */
	public static final String TEMPERATURE_EXP = "(\\(?[0-9]*[\\.\\,]?[0-9]+\\s*(C|\\°C|F|K)\\)?\\s*)+";
	
	// Expression for email type
	static final String EMAIL_EXP = "[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,4})";
	
	/**
	 * Matches any text containing a letter, digit, underscore or hyphen. Since "." skips line
	 * terminators, a multi-line value fails.
	 */
	public static final String ALPHANUM_PHRASE_EXP = ".*[_a-zA-Z0-9-]+.*";
	/**
	 * Matches two or more whitespace-separated words, each optionally ending in one punctuation
	 * mark, e.g. "Hello, world!". "=" is allowed only before the last word.
	 */
	public static final String PHRASE_EXP = "([à_è_é_ì_ò_ù_a-zA-Z0-9]+[\\=\\!\\?\\,\\.\\;\\:\\-]{0,1}[\\s]+)+([à_è_é_ì_ò_ù_a-zA-Z0-9]+[\\!\\?\\,\\.\\;\\:\\-]{0,1}[\\s]*)";
	/**
	 * Same shape with 2 to 20 words, made of 1-19 leading words plus the final one.
	 */
	public static final String LITTLE_20_PHRASE_EXP = "([à_è_é_ì_ò_ù_a-zA-Z0-9]+[\\=\\!\\?\\,\\.\\;\\:\\-]{0,1}[\\s]+){1,19}([à_è_é_ì_ò_ù_a-zA-Z0-9]+[\\!\\?\\,\\.\\;\\:\\-]{0,1}[\\s]*)";
	/**
	 * Same shape with 21 to 50 words, made of 20-49 leading words plus the final one.
	 */
	public static final String LITTLE_50_PHRASE_EXP = "([à_è_é_ì_ò_ù_a-zA-Z0-9]+[\\=\\!\\?\\,\\.\\;\\:\\-]{0,1}[\\s]+){20,49}([à_è_é_ì_ò_ù_a-zA-Z0-9]+[\\!\\?\\,\\.\\;\\:\\-]{0,1}[\\s]*)";
	/**
	 * Matches one word, then ":" or "=", then only letters, spaces or underscores, e.g. "color:
	 * dark red".
	 */
	public static final String DEFINITION_20_EXP = "[à_è_é_ì_ò_ù_a-zA-Z0-9]+[\\s]*[\\:\\=][\\s_à_è_é_ì_ò_ù_a-zA-Z]+";
	/**
	 * Matches words, spaces and digits ending in one "?", e.g. "how old is it?", while a comma
	 * makes it fail.
	 */
	public static final String QUESTION_20_EXP = "[\\s_à_è_é_ì_ò_ù_a-zA-Z0-9]+\\?";
	/**
	 * Matches text with no ASCII letter, digit or hyphen, e.g. "***".
	 */
	public static final String SPECIALS_EXP = "[^a-zA-Z0-9-]+";
	
	/**
	 * Matches a token of letters, digits and hyphens with at least one letter, e.g. "A4-b", so
	 * pure numbers fail.
	 */
	public static final String SYMBOL_EXP = "[a-zA-Z0-9-]*[a-zA-Z]+[a-zA-Z0-9-]*";
	/**
	 * Must start with an ASCII letter, after which the listed accented vowels may follow, e.g.
	 * "perché".
	 */
	public static final String WORD_EXP = "[a-zA-Z]+[à_è_é_ì_ò_ù_a-zA-Z]*";
	/**
	 * Like WORD but starting uppercase, e.g. "Niccolò".
	 */
	public static final String NAME_EXP = "[A-Z]+[à_è_é_ì_ò_ù_a-zA-Z]*";
	
	/**
	 * Each call creates fresh type objects and reassigns every static field above that it sets.
	 */
	public static TypeHierarchy createTypeHierarchy() {
		string = new PatternType("STRING");
		// Add type for measures
		measure = new PatternType("MEASURE", MEASURE_EXP);
		percentage = new PatternType("PERCENTAGE", PERCENTAGE_EXP);
		absolute = new PatternType("ABSOLUTE", ABSOLUTE_EXP);
		integer = new PatternType("INTEGER", INTEGER_EXP);
		weight = new PatternType("WEIGHT", WEIGHT_EXP);
		height = new PatternType("HEIGHT", HEIGHT_EXP);
		currency = new PatternType("CURRENCY", CURRENCY_EXP);
		temperature = new PatternType("TEMPERATURE", TEMPERATURE_EXP);
		// Add type for word
		alphanumphrase = new PatternType("ALPHANUMPHRASE", ALPHANUM_PHRASE_EXP);
		specials = new PatternType("SPECIALS", SPECIALS_EXP);
		symbol = new PatternType("SYMBOL", SYMBOL_EXP);
		word = new PatternType("WORD", WORD_EXP);
		name = new PatternType("NAME", NAME_EXP);
		// Add type for email
		mail = new PatternType("MAIL", EMAIL_EXP);
		// Add type for phrase
		definition_20 = new PatternType("DEFINITION", DEFINITION_20_EXP);
		question_20 = new PatternType("QUESTION", QUESTION_20_EXP);
		phrase = new PatternType("PHRASE", PHRASE_EXP);
		phrase_20 = new PatternType("PHRASE_20", LITTLE_20_PHRASE_EXP);
		phrase_50 = new PatternType("PHRASE_50", LITTLE_50_PHRASE_EXP);
		// Put all types in the Type Hierarchy
		TypeHierarchy result = new TypeHierarchy();
		// STRING is built with the one-argument constructor, so it accepts any text.
		result.setRootType(string);
		try {
			
			// Without this option the hierarchy holds only STRING, though the static fields are
			// still assigned.
			if(ConfigProperties.getInstance().isToAddTypes()) {
				result.addTypeUnderRoot(alphanumphrase);
				result.addTypeUnderRoot(specials);
				// addType takes the child first and the parent second, and here every parent is
				// added before its children.
				result.addType(measure, alphanumphrase);
				result.addType(mail, alphanumphrase);
				result.addType(phrase, alphanumphrase);
				result.addType(phrase_20, phrase);
				result.addType(phrase_50, phrase);
				result.addType(definition_20, phrase_20);
				result.addType(question_20, phrase_20);
				result.addType(percentage, measure);
				result.addType(absolute, measure);
				result.addType(weight, measure);
				result.addType(height, measure);
				result.addType(currency, measure);
				result.addType(temperature, measure);
				result.addType(integer, absolute);
				result.addType(symbol, alphanumphrase);
				result.addType(word, symbol);
				result.addType(name, word);
			}
			return result;
		} catch(TypeException ex) {
			// This should never happen!
			throw new RuntimeException(ex.getMessage());
		}
	}

}
