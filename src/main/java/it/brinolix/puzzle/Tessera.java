/*
 * Holds one int number, set at construction, in a public field.
 */
package it.brinolix.puzzle;

public class Tessera {

		public int mNumber;

		public Tessera(int i) {
			mNumber=i;
		}

}
