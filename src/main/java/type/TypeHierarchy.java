package type;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.ExtractedValue;
import model.Page;
import model.Vector;

/**
 * Types are identified by name, ignoring case, so each name appears at most once in the tree.
 */
public class TypeHierarchy extends Tree<Type> {

	/*
	 * Returns a list of all the generic Types in this hierarchy
	 */
	public List<Type> getTypesList(){
		List<Node<Type>> listOfNodes = super.toList();
		List<Type> typesList = new ArrayList<Type>(); 
		for(Node<Type> n: listOfNodes){
			typesList.add(n.getData());
		}
		return typesList;
	}
	
	/**
	 * Set the root of the type hierarchy.
	 * @throws TypeException when a root type already exists for this hierarchy.
	 */
	public void setRootType(Type rootType) throws TypeException{
		// A null root is rejected with the same exception as a second root.
		if(getRootElement() == null && rootType != null)
			setRootElement(new Node<Type>(rootType));
		else
			throw new TypeException("TypeHierarchy:setRootType -- Root type already exists. ");
	}
	
	/**
	 * Adds a new type under the type hierarchy root.
	 * @returns true when successful. 
	 */
	public boolean addTypeUnderRoot(Type newType) throws TypeException{
		if(getRootElement() == null)
			throw new TypeException("TypeHierarchy:addTypeUnderRoot -- Root type undefined. ");
		
		Type root = getRootElement().getData();
		try{
			// Duplicate, missing-supertype and non-extendible failures are turned into a false
			// return here.
			addType(newType, root);
			return true;
		}
		catch(TypeException t){
			System.out.println("TypeHierarchy:addTypeUnderRoot -- failed. \n\t" + t.getMessage());
			return false;
		}
	}
	
	
	/**
	 * Adds a new type under a type specified as its supertype (parent).
	 * @throws TypeException if newType or supertype are null.
	 * @throws TypeException if supertype does not exist or if it is not extendible.
	 * @throws TypeException if the new type already exists in the hierarchy.
	 */
	public void addType(Type newType, Type supertype) throws TypeException{
		if(newType != null && supertype != null){
			// "Int" and "int" count as the same type here, since lookup compares names ignoring
			// case.
			if(searchHierarchy(getRootElement(), newType) == null){
				Node<Type> supertypeNode = searchHierarchy(getRootElement(), supertype);
				if(supertypeNode != null){
					if(supertypeNode.getData().isExtendible()){
						// This parent link is what getAncestors walks, so it must be set before
						// the node joins the tree.
						newType.setParentType(supertype);
						Node<Type> newTypeNode = new Node<Type>(newType);
						supertypeNode.addChild(newTypeNode);
					}
					else
						throw new TypeException("TypeHierarchy:addType -- Supertype not extendible. ");
				}
				else
					throw new TypeException("TypeHierarchy:addType -- Supertype not found. ");
			}
			else
				throw new TypeException("TypeHierarchy:addType -- Type already exists. ");
		}
		else
			throw new TypeException("TypeHierarchy:addType -- Null values encountered. ");
	}
	
	
	/**
	 * @param supertype
	 * @param type
	 * @returns true if type is supertype itself or lies below it in the hierarchy. 
	 * @throws TypeException
	 */
	public boolean isSupertype(Type supertype, Type type) throws TypeException{
		if(getRootElement() == null)
			throw new TypeException("TypeHierarchy:isSupertype -- Root type undefined. ");
		
		Node<Type> supertypeNode = searchHierarchy(getRootElement(), supertype);
		if(supertypeNode == null)
			return false;
		
		// The search starts at the supertype node itself, so isSupertype(t, t) is true.
		Node<Type> typeNode = searchHierarchy(supertypeNode, type);
		if(typeNode != null)
			return true;
		return false;
	}
	
	
	/**
	 * Gets the most specific type in the hierarchy
	 * that matches a given value. This is done by searching
	 * the hierarchy in POSTORDER (this way we make sure
	 * we only return the most specific type for value,
	 * placed as close to the leaves of the hierarchy as possible,
	 * instead of a more generic type placed near the root of the hierarchy).
	 * @returns Type matching value, null if either value of the type hierarchy are undefined.
	 * @throws TypeException when root type is undefined.
	 */
	public Type getTypeOfValue(String value) throws TypeException{
		if(getRootElement() == null)
			throw new TypeException("TypeHierarchy:getTypeOfValue -- Root type undefined. ");
		
		// POSTORDER visiting
		return findTypeOfValuePostOrder(value, getRootElement());
	}
	
	private Type findTypeOfValuePostOrder(String value, Node<Type> startNode){
		if (startNode == null || value == null)
			return null;
		
		Type resultType = null;
		// Children are tried in order and a matching descendant wins, so a node is returned only
		// when none of its subtree matches.
		for(Node<Type> child : startNode.getChildren()){
			resultType = findTypeOfValuePostOrder(value, child);
			if(resultType != null)
				return resultType;
		}
		if (startNode.getData().matchesValueType(value) == true)
			return startNode.getData();
		return null;
	}	
	
	
	/**
	 * DFS search of hierarchy looking for the Node containing typeToFind
	 */
	private Node<Type> searchHierarchy(Node<Type> startNode, Type typeToFind){
		if(startNode == null || typeToFind == null)
			return null;
		
		if(startNode.getData().getTypeName().compareToIgnoreCase(typeToFind.getTypeName()) == 0)
			return startNode;
		
		Node<Type> resultNode = null;
		for(Node<Type> child : startNode.getChildren()){
			resultNode = searchHierarchy(child, typeToFind);
			if(resultNode != null)
				return resultNode;
		}
		return null;
	}
	
	/**
	 * Gets the most specific type 
	 */
	public Type getTypeOfVector(Vector vector){
		Type vectorType = null;
		Type currentValueType = null;
		Map<Page, ExtractedValue> pageValuesMap = vector.getValues();
		
		// if there are no page-value pairs, then there is no actual vector 
		if(pageValuesMap.isEmpty())
			return null;
		
		// type of vector is the most specific type that matches 
		// the vector's values 
		for (ExtractedValue v : pageValuesMap.values()){
			if(v.hasNodeValues()){
				// Only the first node of each extracted value decides its type.
				currentValueType = this.getTypeOfValue(v.getNodeWithPosition(0).getTextContent());
				if(vectorType == null)
					vectorType = currentValueType;
				else{
					// Reference comparison works because getTypeOfValue returns the instances
					// stored in the tree. A value that matches no type gives null, and the least
					// common ancestor of a type and null is the root.
					if(currentValueType != vectorType){
						// A wider current type replaces the vector type. A narrower one leaves it
						// unchanged. Unrelated types widen to their nearest shared ancestor.
						if(isSupertype(currentValueType, vectorType))
							vectorType = currentValueType;
						else if(!isSupertype(vectorType, currentValueType)){
							vectorType = findLeastCommonAncestorType(vectorType, currentValueType);
						}
					}
				}
			}
		}
		return vectorType;
	}
	
	/**
	 * Ancestors exclude the type itself. Example: root R with children A and B, and A1 under A, B1
	 * under B. The lists are [A, R] and [B, R], so the result is R.
	 */
	public Type findLeastCommonAncestorType(Type aType, Type bType){
		List<Type> aAncestorsList = null, bAncestorsList = null, shorterList = null, longerList = null;
		Type commonAncestor = null;
		
		aAncestorsList = getAncestors(aType);
		bAncestorsList = getAncestors(bType);
		if(aAncestorsList.size() >= bAncestorsList.size()){
			shorterList = bAncestorsList;
			longerList = aAncestorsList;
		}
		else{
			shorterList = aAncestorsList;
			longerList = bAncestorsList;
		}
		// Both lists run nearest-first, so the first shared entry is the closest common ancestor.
		for(int i = 0; i < shorterList.size(); i++){
			commonAncestor = shorterList.get(i);
			if(longerList.contains(commonAncestor))
				return commonAncestor;
		}
		// Reached when a list is empty, as for the root or a null argument.
		return getRootElement().getData();	// worst case scenario
	}
	
	// utility method 
	// created for use in the method findLeastCommonAncestorType
	private List<Type> getAncestors(Type type){	
		// Filled nearest parent first, ending with the root.
		List<Type> list = new ArrayList<Type>();
		Type currentType = type;
		if(currentType != null){
			while(currentType.getParentType() != null){
				list.add(currentType.getParentType());
				currentType = currentType.getParentType();
			}
		}
		return list;
	}

	// it computes the type of an extracted value by turning it into a base-type value
	public Type getTypeOfValue(ExtractedValue value){
		if(value.hasNodeValues()){
			return this.getTypeOfValue(value.getNodeWithPosition(0).getTextContent());
		}
		// Values without nodes have no type.
		return null;
	}	
}
